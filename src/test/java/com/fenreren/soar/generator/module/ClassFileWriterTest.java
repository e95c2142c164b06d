/*
 * Each test links one class space in which class Foo is registered in the TypeTable, gives Foo
 * methods with code blocks and handlers, and runs ClassFileWriter.generate. The first
 * constant-pool section is then wrapped as a ByteBuffer. The pool's reference map, from image
 * offset to target, locates each record, and addends reads the int stored at each reference to a
 * given target. The fields belong to each instance, which JUnit creates per test, so setting
 * foo.methods in one test does not reach another.
 */
package com.fenreren.soar.generator.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenreren.soar.code.CodeBlock;
import com.fenreren.soar.code.CodeInfo;
import com.fenreren.soar.code.CodeRange;
import com.fenreren.soar.core.LinkSession;
import com.fenreren.soar.errors.InternalFault;
import com.fenreren.soar.errors.UserFault;
import com.fenreren.soar.generator.metrics.TypeMetrics;
import com.fenreren.soar.generator.metrics.TypeTable;
import com.fenreren.soar.generator.pool.ConstantPool;
import com.fenreren.soar.model.ClassSpace;
import com.fenreren.soar.model.ClassType;
import com.fenreren.soar.model.Handler;
import com.fenreren.soar.model.Method;
import com.fenreren.soar.model.Type;

import examples.ClassImageExample;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClassFileWriterTest
{
	private final TypeTable table = new TypeTable();
	/**
	 * BIG_ENDIAN matches the default order of ByteBuffer.wrap, so getInt reads the written values
	 * directly.
	 */
	private final LinkSession session = new LinkSession(new File("m.out"), ByteOrder.BIG_ENDIAN, table, 0, 1);
	private final ClassSpace space = new ClassSpace(1, null, true);
	private final GenerationContext context = new GenerationContext(table);
	private final ClassType foo = new ClassType(space, "Foo", 0);

	ClassFileWriterTest()
	{
		session.spaces = new ClassSpace[] { space };
		table.add(foo, new TypeMetrics());
	}

	private Method method(String name, int codeStart, int codeEnd, Handler[] handlers, CodeBlock... blocks)
	{
		Method m = new Method(foo, name, "()V", 0);
		// Offsets are written relative to codeStart: for b, which starts at 200, the ends 240, 210
		// and 230 appear as 40, 10 and 30.
		m.codeStart = codeStart;
		m.code = new CodeInfo(codeStart, codeEnd, blocks);
		m.handlers = handlers;
		return m;
	}

	private ByteBuffer generate()
	{
		new ClassFileWriter(session, context).generate();
		return ByteBuffer.wrap(context.state.constantPool.sections.get(0).content);
	}

	/** The values written at the references to target, in image order. */
	private List<Integer> addends(ByteBuffer image, Object target)
	{
		List<Integer> values = new ArrayList<>();
		// Targets are compared by identity.
		context.state.constantPool.references.forEach((offset, c) -> {
			if (c.target == target)
				values.add(image.getInt(offset));
		});
		return values;
	}

	@Test
	void writesTheExampleImage()
	{
		ConstantPool pool = ClassImageExample.generate();
		ByteBuffer image = ByteBuffer.wrap(pool.sections.get(0).content);
		assertEquals(12, image.getInt(20)); // digits of "m12.out"
		assertEquals(1, image.get(25)); // big-endian
		assertEquals(0xAABBCCDD, image.getInt(26));
		int spaces = 39 + image.getInt(35); // after the properties
		assertEquals(412, image.capacity() - spaces);
		assertEquals(List.of(8, 12, spaces + 19, spaces + 28, spaces + 116, spaces + 163, spaces + 191,
				spaces + 195, spaces + 203, spaces + 305), new ArrayList<>(pool.references.keySet()));
		assertEquals("[header, trailer, Foo, java/lang/Object, Foo.countI, Foo.compute(I)I, Foo.compute(I)I, "
				+ "Foo.compute(I)I, Foo.compute(I)I, java/lang/Object]", pool.references.values().toString());
		assertEquals(List.of(1, 1, 0, -1, 0, 2), List.of(image.getInt(spaces), (int)image.getShort(spaces + 4),
				(int)image.get(spaces + 6), image.getInt(spaces + 7), image.getInt(spaces + 11), image.getInt(spaces + 15)));
		// compute: code end 30, one handler ending at 12, result 'I', two locals; Object has no methods
		assertEquals(List.of(30, 1, 12, 1), List.of(image.getInt(spaces + 195), image.getInt(spaces + 199),
				image.getInt(spaces + 203), image.getInt(spaces + 207)));
		assertEquals('I', image.get(spaces + 219));
		assertEquals(2, image.getInt(spaces + 248));
		assertEquals(0, image.getInt(image.capacity() - 4));
	}

	@Test
	void twoMethodsWithHandlers()
	{
		Method a = method("a", 100, 110, null, new CodeBlock(new CodeRange(100, 104)));
		// b's handlers start at 200 and 220; its ranges end them at 210 and 230, the exit does not widen
		CodeBlock second = new CodeBlock(new CodeRange(220, 230));
		second.exit = new CodeBlock.Exit(new CodeRange(230, 235));
		Method b = method("b", 200, 240, new Handler[] { new Handler(200, 1, 5), new Handler(220, 2, 6, 7) },
				new CodeBlock(new CodeRange(200, 210)), second);
		foo.methods = new Method[] { a, b };
		ByteBuffer image = generate();

		List<Integer> refs = new ArrayList<>(context.state.constantPool.references.keySet());
		int bAt = refs.get(3); // after header, trailer and Foo; b is written first
		assertEquals(2, image.getInt(bAt - 4));
		// For a, which starts at 100, the code end 110 becomes 10. For b, the second block's exit
		// to 235 adds nothing beyond 30.
		assertEquals(List.of(0, 0, 40, 10, 30), addends(image, b));
		assertEquals(List.of(0, 0, 10), addends(image, a));
		// The handler table begins with its count of 2. It then holds 10, 1, 1, 5 for the handler
		// starting at 200 and 30, 2, 2, 6, 7 for the one at 220, where 10 and 30 are their ends
		// less 200.
		int handlers = refs.get(6) - 4;
		assertEquals(List.of(2, 10, 1, 1, 5, 30, 2, 2, 6, 7), List.of(image.getInt(handlers), image.getInt(handlers + 4),
				image.getInt(handlers + 8), image.getInt(handlers + 12), image.getInt(handlers + 16),
				image.getInt(handlers + 20), image.getInt(handlers + 24), image.getInt(handlers + 28),
				image.getInt(handlers + 32), image.getInt(handlers + 36)));
		assertEquals(0, image.getInt(refs.get(refs.size() - 1) + 4)); // a: no handler table, no handlers
	}

	@Test
	void handlersOfOneEndKeepTheDeepest()
	{
		// Both handlers' ranges end at 230, so only the one starting later, inner, is kept.
		Handler outer = new Handler(200, 1, 5);
		Handler inner = new Handler(220, 3, 6);
		Method b = method("b", 200, 240, new Handler[] { outer, inner },
				new CodeBlock(new CodeRange(200, 230)), new CodeBlock(new CodeRange(220, 230)));
		foo.methods = new Method[] { b };
		assertEquals(List.of(inner), List.of(new ClassFileWriter(session, context).computeHandlers(b)));
	}

	@Test
	void classWithoutMethodsAndMethodWithoutHandlers()
	{
		// Bar is added to the table after Foo and has no methods.
		ClassType bar = new ClassType(space, "Bar", 0);
		table.add(bar, new TypeMetrics());
		Method a = method("a", 100, 110, new Handler[0], new CodeBlock(new CodeRange(100, 104)));
		foo.methods = new Method[] { a };
		ByteBuffer image = generate();
		List<Integer> refs = new ArrayList<>(context.state.constantPool.references.keySet());
		assertEquals(0, image.getInt(refs.get(3) - 4)); // Bar, written first: no methods
		assertEquals(1, image.getInt(refs.get(4) - 4));
		assertEquals(0, image.getInt(refs.get(6) + 4)); // a: no handlers
	}

	@Test
	void sizeMismatchIsInternalFault30()
	{
		ClassFileWriter writer = new ClassFileWriter(session, context)
		{
			@Override
			public int attributeSize(Type type)
			{
				// generate checks the bytes written against this announced size and raises the
				// fault when they differ.
				return 4; // announced, but writeAttributes writes nothing
			}
		};
		assertEquals("internal fault 30", assertThrows(InternalFault.class, writer::generate).getMessage());
	}

	@Test
	void descriptorCodes()
	{
		ClassFileWriter writer = new ClassFileWriter(session, context);
		// C and S map to themselves and the unknown X raises fault 30. Bar is never registered in
		// this test, which gives a UserFault.
		assertEquals('C', writer.stackMapType("C".toCharArray(), space, foo));
		assertEquals('S', writer.stackMapType("S".toCharArray(), space, foo));
		assertEquals("internal fault 30", assertThrows(InternalFault.class,
				() -> writer.stackMapType("X".toCharArray(), space, foo)).getMessage());
		assertThrows(UserFault.class, () -> writer.stackMapType("LBar;".toCharArray(), space, foo));
	}
}
