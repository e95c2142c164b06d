package examples;

import com.fenreren.soar.analysis.LocalsInfo;
import com.fenreren.soar.code.CodeBlock;
import com.fenreren.soar.code.CodeInfo;
import com.fenreren.soar.code.CodeRange;
import com.fenreren.soar.core.LinkSession;
import com.fenreren.soar.generator.metrics.MethodGroup;
import com.fenreren.soar.generator.metrics.TypeMetrics;
import com.fenreren.soar.generator.metrics.TypeTable;
import com.fenreren.soar.generator.module.ClassFileWriter;
import com.fenreren.soar.generator.module.GenerationContext;
import com.fenreren.soar.generator.pool.ConstantPool;
import com.fenreren.soar.locals.LocalVariable;
import com.fenreren.soar.model.ClassSpace;
import com.fenreren.soar.model.ClassType;
import com.fenreren.soar.model.Field;
import com.fenreren.soar.model.Handler;
import com.fenreren.soar.model.Method;
import com.fenreren.soar.tools.JavaProperty;

import java.io.File;
import java.nio.ByteOrder;

/**
 * Does the linker's part for the class-image back end (011): builds a small linked program (one class
 * space; java/lang/Object, and Foo with a field and a method that has a handler and local variables),
 * writes its image and prints the image size and the references recorded for patching.
 */
public class ClassImageExample
{
	public static void main(String[] args)
	{
		ConstantPool pool = generate();
		System.out.println("image size: " + pool.sections.get(0).content.length + " bytes");
		pool.references.forEach((offset, constant) -> System.out.println("reference at " + offset + ": " + constant));
	}

	/** Builds the program, writes its image, and returns the pool that holds it. */
	public static ConstantPool generate()
	{
		TypeTable table = new TypeTable();
		LinkSession session = new LinkSession(new File("m12.out"), ByteOrder.BIG_ENDIAN, table, 0, 1);
		session.properties().add(new JavaProperty("main", "Foo"));
		ClassSpace space = new ClassSpace(1, null, true);
		session.spaces = new ClassSpace[] { space };
		session.mainSpace = space;

		ClassType object = new ClassType(space, "java/lang/Object", 0x1);
		ClassType foo = new ClassType(space, "Foo", 0x1);
		foo.superType = object;
		foo.instanceFields = new Field[] { new Field(foo, "count", "I", 0x2, 1, 0) };

		// int compute(int n): code 100..130, a handler over 100..112, locals this and n.
		Method compute = new Method(foo, "compute", "(I)I", 0x1);
		compute.codeStart = 100;
		compute.code = new CodeInfo(100, 130, new CodeBlock(new CodeRange(100, 112)));
		compute.handlers = new Handler[] { new Handler(100, 1, 0) };
		compute.maxStack = 2;
		compute.maxLocals = 2;
		compute.locals = new LocalsInfo(compute);
		compute.locals.startIndexes = new int[] { 0, 1 };
		compute.locals.endIndexes = new int[] { 1, 2 };
		compute.locals.result = "I";
		compute.localVariables = new Object[] { new LocalVariable("this", "LFoo;", 0, 1, 100, 130),
				new LocalVariable("n", "I", 1, 0, 100, 130) };
		foo.methods = new Method[] { compute };

		table.add(object, new TypeMetrics());
		TypeMetrics fooMetrics = new TypeMetrics();
		fooMetrics.methodGroup = new MethodGroup(compute);
		fooMetrics.methodCount = 1;
		fooMetrics.instanceSize = 4;
		table.add(foo, fooMetrics);

		GenerationContext context = new GenerationContext(table);
		new ClassFileWriter(session, context).generate();
		return context.state.constantPool;
	}
}
