/*
 * Declares a set of methods named by single letters, most of whose first parameter is an int named
 * handle, plus one zero constant. Overloads share names and are told apart only by parameter count
 * and types, so a call with one int too many or too few compiles against a different method
 * instead of failing. Beyond int and boolean, the parameters use Context and BlendState from the
 * runtime package, the same-package d and f, and float scales.
 */
package com.fenreren.simulator.image;

import runtime.blend.BlendState;
import runtime.memory.Context;

public interface c {

	/**
	 * Interface fields are implicitly public, static and final, so every implementing class shares
	 * this one zero value.
	 */
	public static final int a_2 = 0;
	
	public boolean a(int handle);

	public d b(int n);

	public void a();

	public int b();

	public void c(int handle);

	public int a(int handle, boolean isFrameBuffer);

	public int a(int handle, int width, int height, int depth);

	public void d(int handle);

	public void c();

	public int e(int handle);

	public int f(int handle);

	public int g(int handle);

	public boolean h(int handle);

	public void a(int offscreen, int pixelFormat);

	public void a(int handle, int alpha, boolean isFrameBuffer);

	public void b(int handle, boolean visible);

	public void a(int handle, int color, int x, int y, int width);

	/**
	 * Among the methods taking three ints, a, c and e return an int while b and d return nothing;
	 * the parameters are identical, so only the name picks which one runs.
	 */
	public int a(int handle, int x, int y);

	/**
	 * a and b each have eight-int and nine-int overloads, and c has an eight-int one, so a dropped
	 * or extra argument still compiles against a neighbouring overload.
	 */
	public void a(int handle, int x, int y, int width, int height, int srcX, int srcY, int srcWidth);

	public void a(int handle, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight);

	public void b(int handle, int x, int y);

	public void a(int handle, int x, int y, int width, int height, int srcX);

	public void b(int handle, int x, int y, int width, int height);

	public void c(int handle, int x, int y, int width, int height);

	public void b(int handle, int x, int y, int width, int height, int srcX);

	public void b(int handle, int x, int y, int width, int height, int srcX, int srcY, int srcWidth);

	public void a(int handle, int x, int y, int width, int height, int srcX, int srcY);

	public void d(int handle, int x, int y, int width, int height);

	public void b(int handle, int x, int y, int width);

	public void c(int handle, int x, int y, int width, int height, int srcX);

	public void e(int handle, int x, int y, int width, int height);

	public void c(int handle, int x, int y, int width, int height, int srcX, int srcY, int srcWidth);

	public void f(int handle, int x, int y, int width, int height);

	public void b(int handle, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight);

	public void a(int handle, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight, int color);

	public void b(int handle, int x, int y, int width, int height, int srcX, int srcY);

	public void d(int handle, int x, int y, int width, int height, int srcX);

	/**
	 * These two Context-first overloads differ only by the two booleans; both take a BlendState
	 * last and return an int.
	 */
	public int a(Context source, int handle, BlendState blendState);

	public int a(Context source, int handle, boolean enabled, boolean opaque, BlendState blendState);

	public void a(int handle, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight, boolean enabled);

	public int e(int handle, int x, int y, int width, int height, int srcX);

	public void a(int handle, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight, int color, boolean enabled);

	public void a(int handle, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, boolean enabled, boolean opaque, boolean visible);

	public void a(int handle, int value, Context source);

	public void a(int handle, int x, int y, int width, float scaleX, float scaleY, int height, boolean enabled, boolean opaque);

	/**
	 * The next overload adds scaleX and scaleY floats between height and data and otherwise keeps
	 * the same parameter order.
	 */
	public int a(int handle, Context source, byte alpha, int x, int y, Context target, int width, int height, Context data, Context format);

	public int a(int handle, Context source, byte alpha, int x, int y, Context target, int width, int height, float scaleX, float scaleY, Context data, Context format);

	/**
	 * a, b and c over two Contexts share one signature and return type, so only the name separates
	 * them.
	 */
	public int a(Context source, Context target);

	public int b(Context source, Context target);

	public int a(Context source, byte alpha, Context target, int handle, Context data, Context format);

	public int c(Context source, Context target);

	public void c(int handle, boolean enabled);

	public int c(int handle, int x, int y);

	public void i(int handle);

	public void d(int handle, boolean enabled);

	public void e(int handle, boolean enabled);

	public void d(int handle, int x, int y);

	public boolean j(int handle);

	public void b(int handle, int value);

	public int k(int handle);

	public void c(int handle, int value);

	public int l(int handle);

	public void f(int handle, boolean enabled);

	public int d();

	public void a(int handle, Context source, int x, int y);

	public boolean a(int handle, Context source, int x);

	public int d(int handle, int value);

	public int m(int handle);

	public int n(int handle);

	public boolean o(int handle);

	public boolean p(int handle);

	public boolean a(int handle, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight, int color, int alpha, int mode, int flags);

	public void a(d layer, int handle, int x);

	public void a(d layer, int handle, int x, int y, int width, boolean enabled);

	public int e(int handle, int x, int y);

	/**
	 * These take an f, which extends e and is built from a char or an int with an optional
	 * Context; both also take a Context and return an int.
	 */
	public int a(f buffer, Context source);

	public int b(f buffer, Context source);

	/**
	 * The only method here that returns a Context.
	 */
	public Context g(int handle, boolean enabled);

	public boolean q(int handle);
}
