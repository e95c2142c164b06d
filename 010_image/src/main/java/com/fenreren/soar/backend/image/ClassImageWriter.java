/*
 * Serializes one class context into a byte attribute. emit creates an attribute from the pool,
 * then writes a header, a properties block, the symbol table and the methods of the model body
 * into one growing buffer. Whether or not a writer throws, it then copies the buffer into the
 * attribute and stores it in the pool. Each method kind is sent by double dispatch to a visit
 * overload, which chooses its tag and whether fields and code follow its header. References go out
 * as a placeholder int whose offset is passed to pool.patch, and most record writers predict their
 * byte count and raise an error when the written size differs.
 */
package com.fenreren.soar.backend.image;

import com.text.encoding.NameEncoder;
import com.fenreren.soar.context.ClassContext;
import com.fenreren.soar.model.FieldInfo;
import com.fenreren.soar.model.Handler;
import com.fenreren.soar.model.Instruction;
import com.fenreren.soar.model.Method;
import com.fenreren.soar.model.MethodInfo;
import com.fenreren.soar.model.Symbol;
import com.fenreren.soar.model.ClassBlock;
import com.fenreren.soar.model.Scope;
import com.fenreren.soar.model.Value;
import com.fenreren.soar.model.Variable;
import com.fenreren.soar.model.Visitor;
import com.fenreren.soar.error.ErrorBuilder;
import com.fenreren.soar.error.LogBuilder;
import com.fenreren.soar.flow.Emitter;
import com.fenreren.soar.flow.StackMap;
import com.fenreren.soar.locals.LocalVar;
import com.fenreren.soar.code.Analysis;
import com.fenreren.soar.code.Range;
import com.fenreren.soar.code.Span;
import com.fenreren.soar.io.ByteWriter;
import com.fenreren.soar.backend.layout.MethodBody;
import com.fenreren.soar.backend.layout.MethodLayout;
import com.fenreren.soar.backend.layout.Table;
import com.fenreren.soar.backend.pool.ConstantPool;
import com.fenreren.soar.tools.DebugFilter;
import com.fenreren.soar.tools.JavaProperty;

import ist.image.pool.Attribute;
import ist.image.pool.Reference;
import ist.microjvm.Sizer;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Visitor whose visit overloads send each symbol or method kind to the matching writer;
 * implementing TypeCodes lets the tag and type-code constants be used unqualified.
 */
public class ClassImageWriter
extends Visitor
implements Emitter, TypeCodes
{
	public static final int INT_SIZE=4;
	
	public FileWriter writer;
	/**
	 * Shared output buffer; every offset used for size checks and for pool.patch is a position in
	 * it.
	 */
	public ByteWriter out;
	public String sourceName;
	public ClassContext context;
	public Compilation compilation;
	public Sizer sizer;
	public ConstantPool pool;
	
	public Attribute attribute;
	
	/**
	 * Set by writeSymbols and read by indexOfSymbol, so writeSymbols must run before any method
	 * header is written, as emit ensures.
	 */
	Symbol[] symbols;
	
	/**
	 * Name substituted in writeLocal when a local variable has none.
	 */
	private final char[] unknownChars;
	
	// assigned per instance, but read by the static typeCodeOf
	
	protected static Method arrayMethod, stringMethod, threadMethod;
	
	public ClassImageWriter(ClassContext context, Compilation compilation)
	{
		super();
		
		this.context=context;
		this.compilation=compilation;
		sizer=compilation.model.sizer;
		pool=compilation.model.pool;
		
		out=new ByteWriter(context.bufferSize());
		
		arrayMethod=Symbol.arrayMethod;

		stringMethod=Symbol.stringMethod;
		threadMethod=Symbol.threadMethod;
		
		unknownChars=new char[]{'u', 'n', 'k', 'n', 'o', 'w', 'n'};
	}
	
	
	public void emit()
	{
		// The attribute is created before any write, so it exists when finishAttribute runs in the
		// finally block even if a writer throws.
		beginAttribute();
		
		try
		{
			// This order fixes the layout, and a reader must consume the sections in the same
			// sequence.
			writeHeader(context.entry());
			writeProperties();
			writeSymbols();
			writeMethods();
		}
		finally
		{
			finishAttribute();
		}
	}
	
	
	// ********************************
	// property writing
	// ********************************
	
	private void writeProperties()
	{
		// Collects the context's JavaProperty entries into a Properties table, where a later
		// duplicate key replaces an earlier one, stores it in the standard properties text form,
		// then writes the byte length followed by the bytes.
		ByteArrayOutputStream output=new ByteArrayOutputStream();
		List properties=context.properties();
		
		Properties P=new Properties();
		
		for(Iterator i=properties.iterator(); i.hasNext();)
		{
			JavaProperty P1=(JavaProperty)i.next();
			
			P.put(P1.key, P1.value);
		}
		
		try
		{
			P.store(output, null);
		}
		catch(java.io.IOException E)
		{
		}
		
		byte[] B=output.toByteArray();
		
		out.write(B.length);
		out.write(B);
	}
	
	
	public void beginAttribute()
	{
		attribute=pool.attributeOf(out.bytes());
	}
	
	
	// ********************************
	// Symbol export
	// ********************************

	public void writeSymbols()
	{
		// Layout is the count, one record per symbol from visit(Symbol), then the position of the
		// entry symbol, or -1 when none matches; if it appears twice, the later position is
		// written.
		symbols=context.symbols;
		
		int main=-1;
		int count=symbols.length;
		
		out.write(count);
		
		for(int i=0, l=symbols.length; i<l; i++)
		{
			Symbol S1=symbols[i];
			
			S1.accept(this);
			
			if(S1==context.entrySymbol) main=i;
		}
		
		out.write(main);
	}
	
	
	@Override
	public void visit(Symbol S)
	{
		// Record: short index, a byte that is 0 for private and 1 otherwise, then the owner's
		// position in symbols or -1 when there is no owner.
		out.writeShort(S.index);
		
		out.write((byte)(S.isPrivate()?0:1));
		
		Symbol S1=S.owner();
		// An owner that is not in symbols makes indexOfSymbol raise an error instead of writing an
		// index.
		int i=(S1==null?-1:indexOfSymbol(S1));
		
		out.write(i);
	}
	
	
	private int indexOfSymbol(Symbol S)
	{
		// Searches from the end, so with duplicates the highest position is returned.
		int l=symbols.length;
		
		while(--l>=0)
		{
			if(symbols[l]==S) return(l);
		}
		
		throw new ErrorBuilder().code(62);
	}
	
	
	// ********************************
	// method export
	// ********************************

	public void writeMethods()
	{
		// Writes last+1 as the count, then dispatches from last down to 0, so records appear in
		// reverse of the body's order.
		MethodBody body=compilation.model.body;
		int l=body.last;
		
		out.write(l+1);
		
		Method[] methods=body.methods;
		for(int i=l; i>=0; i--) methods[i].dispatch(this);
	}
	
	
	// ********************************
	// header export
	// ********************************

	public int stackSize()
	{
		return(sizer.stackSize());
	}
	
	
	/**
	 * Concatenates the decimal digits of the label text and skips every other character: a label
	 * text of L12a3 gives 123, and one with no digits gives 0. A digit run too long for an int
	 * wraps around.
	 */
	public int labelNumber()
	{
		int l=0;
		char[] end=context.label.text().toCharArray();
		
		for(int i=0; i<end.length; i++)
		{
			if(Character.isDigit(end[i])) l=l*10+Character.digit(end[i], 10);
		}
		
		return(l);
	}
	
	
	/**
	 * Always 0 here; a subclass can override it.
	 */
	public byte flags()
	{
		return(0);
	}
	
	
	/**
	 * Layout: entry value, this and super class references, stack size, label number, flags, a
	 * one-byte flag-set marker, a fixed int constant, the raw bytes with their length or a single
	 * 0 when absent, then writeTail.
	 */
	public void writeHeader(long S)
	{
		int l=labelNumber();
		int stackSize=stackSize();
		
		byte flags=flags();
		
		out.write(S);
		writeRef(0, pool.thisClassRef());
		writeRef(0, pool.superClassRef());
		
		out.write(stackSize);
		out.write(l);
		out.write(flags);
		
		out.write((byte)(context.hasFlagSet()?1:0));
		out.write(0xAABBCCDD);
		
		// write out raw bytes
		byte[] B=context.rawBytes();
		
		if(B==null) out.write(0);
		else
		{
			out.write(B.length);
			out.write(B);
		}
		
		writeTail();
	}
	
	
	/**
	 * Ends the header with one zero byte; a subclass can override it to append more.
	 */
	protected void writeTail()
	{
		out.write((byte)0);
	}
	
	
	// ********************************
	// method export
	// ********************************

	public void writeMethodHeader(Method M, byte type)
	{
		int l0=M.nameChars.length;
		
		MethodLayout layout=(MethodLayout)context.table().get(M);
		
		int l2=0, l2a;
		int l3=0;
		
		Variable[] V0=M.variables;
		
		// Only the first locals.size() entries of variables are checked, and l2 counts those
		// marked emitted.
		if(M.locals==null) l2a=0;
		else
		{
			l2a=M.locals.size();
			
			while(--l2a>=0)
			{
				if(V0[l2a].emitted) l2+=1;
			}
		}
		
		Table T=layout.table;
		
		if(T==null) l3=0;
		else
		{
			l3=layout.count;
		}
		
		int l4=0;
		if(M.extra!=null) l4=M.extra.length;
		
		// predict the size; the name and descriptor chars of the table entries are added while writing
		int expected=49+l0+l4+
			12+
			4*l2+			// 4 is for int size
			2*l3*4+			// 4 is for int size
			1+
			extraSize(M)+
			1;
		
		// Every field written below is covered by expected. A subclass overriding writeExtra must
		// report the same byte count from extraSize, or the check at the end throws.
		int start=out.size();
		
		writeMethodRef(0, M);
		
		out.write(type);
		out.write(M.flags);
		
		// A method without an override gets -1 where a reference would otherwise go.
		if(M.overridden==null) out.write(-1);
		else
		{
			writeMethodRef(0, M.overridden);
		}
		
		out.write(l0);
		out.write(M.nameChars);
		
		// write out the local slots
		
		out.write(l2);
		
		if(l2>0)
		{
			// Locals are written in reverse order and only when emitted, which matches the count
			// l2.
			for(int i=M.locals.size(); --i>=0;)
			{
				Variable V1=V0[i];
				
				if(V1.emitted) writeMethodRef(0, V1);
			}
		}
		
		out.write(l3);
		
		// All entry names come first and then all descriptors, each as a length and its bytes;
		// their lengths are added to expected as they are written.
		if(T!=null)
		{
			MethodInfo[] infos=T.infos;
			
			// write out target names
			
			for(int i=0, l=l3; i<l; i++)
			{
				char[] C0=infos[i].name;
				
				out.write(C0.length);
				out.write(C0);
				
				expected+=C0.length;
			}
			
			// write out target descriptors
			
			for(int i=0, l=l3; i<l; i++)
			{
				char[] C0=infos[i].descriptor;
				
				out.write(C0.length);
				out.write(C0);
				
				expected+=C0.length;
			}
		}
		
		// write the extra info
		
		out.write(l4);
		if(M.extra!=null) out.write(M.extra);
		
		int methodRef=methodIndexOf(M);
		
		out.write(methodRef);
		
		// A variable writes its own index; every other method kind writes 0.
		if(M.isVariable()) out.write(((Variable)M).index());
		else out.write(0);
		
		int l=indexOfSymbol(M.owner);
		
		out.write(l);
		
		out.write(layout.stackDepth);
		out.write(layout.maxLocals);
		out.write(layout.codeLength);
		out.write(layout.argCount);
		
		out.write((byte)(M.isStatic()?1:0));
		out.write((byte)(M.isNative()?1:0));
		
		out.write(extraSize(M));
		
		writeExtra(M);
		
		if(start+expected!=out.size()) throw new ErrorBuilder().code(30);
	}
	
	
	/**
	 * Hooks that return 0 and write nothing. A subclass adding data must keep extraSize equal to
	 * the bytes writeExtra writes.
	 */
	public int extraSize(Method M)
	{
		return(0);
	}
	
	
	public void writeExtra(Method M)
	{
		
	}
	
	
	/**
	 * Raises an error when the body holds no layout for the method.
	 */
	private int methodIndexOf(Method M)
	{
		MethodLayout layout=compilation.model.body.layoutOf(M);
		if(layout==null) throw new ErrorBuilder().code(30);
		
		return(layout.index);
	}
	
	
	/**
	 * Only the first size() bytes of the buffer go into the attribute. The attribute is then
	 * stored, and writer is closed if one was set.
	 */
	public void finishAttribute()
	{
		// copy the written bytes into the attribute
		
		attribute.data=new byte[out.size()];
		System.arraycopy(out.bytes(), 0, attribute.data, 0, out.size());
		
		pool.store(attribute);
		
		if(writer!=null)
		{
			try
			{
				writer.close();
			}
			catch(java.io.IOException E)
			{
				
			}
		}
	}
	
	
	/**
	 * Full entry for class blocks and variables: header, six field groups, then the count of
	 * emitted infos and their code records, both walked from the last info to the first.
	 */
	public void writeMethodEntry(Method M, byte type)
	{
		writeMethodHeader(M, type);
		writeFields(M);
		
		// count number of live methods and emit them
		
		int l=0;
		MethodInfo[] infos=M.infos;
		
		for(int i=infos.length; --i>=0;)
		{
			if(isEmitted(infos[i])) l+=1;
		}
		
		out.write(l);
		
		for(int i=infos.length; --i>=0;)
		{
			if(isEmitted(infos[i])) writeCode(infos[i]);
		}
	}
	
	
	private boolean isEmitted(MethodInfo I)
	{
		return(I.emitted);
	}
	
	
	@Override
	public void visit(Instruction I)
	{
		// Instructions get only a header, with no fields and no code.
		writeMethodHeader(I, TAG_3);
	}
	
	
	@Override
	public void visit(Variable V)
	{
		writeMethodEntry(V, TAG_2);
	}
	
	
	@Override
	public void visit(ClassBlock B)
	{
		writeMethodEntry(B, TAG_1);
	}
	
	
	/**
	 * Handlers are resolved, and cached in the analysis, before the header is written, because the
	 * header's handler section and size prediction depend on them.
	 */
	public void writeCode(MethodInfo I)
	{
		Handler[] handlers=handlersOf(I);
		
		writeCodeHeader(I, handlers);
		writeStackMap(I.stackMap);
	}
	
	
	/**
	 * The prediction covers the info reference, two length-prefixed strings, the flags, start and
	 * end markers, the handler section from tableSize, the return kind, four stack-map slots, max
	 * stack and max locals, and the emitted calls.
	 */
	public void writeCodeHeader(MethodInfo M, Handler[] handlerArray)
	{
		int l0=M.name.length;
		int l1=M.descriptor.length;	
		int l3=countCalls(M);
		
		// predict the size of the code header
		
		int handlerMap0=tableSize(handlerArray);
		int expected=4+ (4+l0) + (4+l1) + 4 +1
			+4+4 +1+20 +4+4 +4*l3 +4+handlerMap0;
		
		int start=out.size();
		
		// A start of -1 writes -1 in place of a reference to the info.
		if(M.start==-1) out.write(-1);
		else writeValueRef(0, M);
		
		writeChars(M.name);
		writeChars(M.descriptor);
		
		out.write(M.accessFlags);
		out.write((byte)(M.isStatic?1:0));
		
		Analysis A=M.analysis;
		
		// Start and end pcs are written relative to the info's start pc; without an analysis both
		// are -1.
		if(A!=null)
		{
			// marker for start position
			writeValueRef(A.startPc-M.start, M);
			
			// marker for end position
			writeValueRef(A.endPc-M.start, M);
		}
		else
		{
			out.write(-1);
			out.write(-1);
		}
		
		// write the exception handler info
		
		int l=handlerArray.length;
		out.write(l);
		
		for(int j=0; j<l; j++)
		{
			Handler H=handlerArray[j];
			
			// Handler pcs are also relative to the start, and each is followed by its catch type
			// and a counted list of targets.
			writeValueRef(H.pc-M.start, M);
			
			// exception-type
			out.write(H.catchType);
			
			// store the handler targets
			
			int[] T=H.targets;
			int l2=T.length;
			
			out.write(l2);
			for(int j0=0; j0<l2; j0++) out.write(T[j0]);
		}
		
		byte returnKind=returnCode(M);
		out.write(returnKind);
		
		int[] T=new int[4];
		StackMap map=M.stackMap;
		
		// With no map all four slots are -1; otherwise the primary and secondary arrays are read
		// at the context's primary and secondary indices.
		if(map==null)
		{
			T[0]=T[1]=T[2]=T[3]=-1;
		}
		else
		{
			T[0]=map.primary[context.primaryIndex()];
			T[1]=map.primary[context.secondaryIndex()];
			T[2]=map.secondary[context.primaryIndex()];
			T[3]=map.secondary[context.secondaryIndex()];
		}
		
		for(int i=0; i<4; i++) out.write(T[i]);
		
		out.write(M.maxStack);
		out.write(M.maxLocals);
		
		out.write(l3);
		
		Method[] calls=M.calls;
		
		// Walks calls from lastIndex down to 0 and writes only emitted ones, the same filter
		// countCalls used for l3.
		for(int i=M.lastIndex+1; --i>=0;)
		{
			if(calls[i].emitted) writeMethodRef(0, calls[i]);
		}
		
		if(start+expected!=out.size())
		{
			throw new ErrorBuilder().code(30);
		}
	}
	
	
	private int countCalls(MethodInfo M)
	{
		int l=0;
		Method[] calls=M.calls;
		
		for(int i=M.lastIndex+1; --i>=0;)
		{
			if(calls[i].emitted) l+=1;
		}
		
		return(l);
	}
	
	
	/**
	 * Writes 0 when there is no map or the method has no local vars. Otherwise it runs a
	 * LocalAnalyzer and writes maxLocal+1 followed by that many local records, from the highest
	 * slot down. The analyzer is printed when DebugFilter traces the method.
	 */
	public void writeStackMap(StackMap map)
	{
		if(map==null || map.method.localVars==null || map.method.localVars.length==0)
		{
			out.write(0);
			writeLabel("LOCALS", 0);
		}
		else
		{
			MethodInfo method=map.method;
			
			LocalAnalyzer analyzer=analyzeLocals(method);
			
			int l2=analyzer.maxLocal+1;
			
			out.write(l2);
			writeLabel("LOCALS", l2);
			
			if(DebugFilter.isTraced(method.toString())) System.out.println(analyzer.toString());
			
			// write the local variables
			
			for(int i=l2; --i>=0;)
			{
				writeLocal(analyzer.locals[i], map);
			}
		}
	}
	
	
	private void writeLocal(LocalVar var, StackMap map)
	{
		// A missing name becomes the placeholder and a missing descriptor an empty array, so the
		// size prediction still holds.
		char[] name=var.variable.name();
		if(name==null) name=unknownChars;
		int l0=name.length;
		
		char[] descriptor=var.variable.descriptor();
		if(descriptor==null) descriptor=new char[0];
		int l1=descriptor.length;
		
		int expected=3*4 + 4+l0 + 4+l1 + 1;
		int start=out.size();
		
		writeChars(name);
		writeChars(descriptor);
		
		out.write(var.kind.code);
		out.write((byte)var.kind.detail);
		
		// The variable's range is written relative to the method's start pc.
		out.write(var.start-map.method.start);
		out.write(var.end-map.method.start);
		
		if(start+expected!=out.size()) throw new ErrorBuilder().code(30);
	}
	
	
	private void writeLabel(String label, int size)
	{
	}
	
	/**
	 * Writes the length, then one byte per char, narrowing each char to its low eight bits.
	 */
	public void writeChars(char[] C)
	{
		final int l=C.length;
		
		out.write(l);
		for(int i=0; i<l; i++) out.write((byte)C[i]);
	}
	
	
	// ********************************
	// analysis support
	// ********************************
	
	public LocalAnalyzer analyzeLocals(final MethodInfo method)
	{
		LocalAnalyzer A=new LocalAnalyzer(context);
		A.analyze(method);
		
		return A;
	}
	
	
	public Handler[] analyzeExceptions(final MethodInfo method, Handler[] src)
	{
		ExceptionAnalyzer A=new ExceptionAnalyzer(src);
		A.analyze(method);
		
		return A.result;
	}
	
	
	/**
	 * Builds the list once per analysis and caches it there. It copies the handler array, lets
	 * every span and range exit lower a handler's pc to the span end, and sorts by pc. It then
	 * drops handlers still at -1 and merges those sharing a pc, before passing the result through
	 * ExceptionAnalyzer.
	 */
	public Handler[] handlersOf(MethodInfo M)
	{
		Analysis A=M.analysis;
		if(A==null) return(new Handler[0]);
		
		// the handlers are computed once and kept in the analysis
		if(A.handlers!=null) return(A.handlers);
		
		Handler[] src=M.handlers;
		
		if(src==null)
		{
			// Generated methods without handlers log nothing; others log only when option 64 is
			// set.
			if(!M.isGenerated())
			{
				if(ClassContext.options.isSet(64)) context.messages.add(new LogBuilder().noHandlerTable(M.toString()));
			}
			
			return(A.handlers=new Handler[0]);
		}
		
		Handler[] table=new Handler[src.length];
		System.arraycopy(src, 0, table, 0, src.length);
		
		// let each span lower the pc of the handler covering its start
		
		Range[] ranges=A.ranges;
		int lastRange=A.lastRange;
		
		for(int i=0; i<=lastRange; i++)
		{
			Range R=ranges[i];
			Span[] spans=R.spans;
			int lastSpan=R.lastSpan;
			
			for(int j=0; j<=lastSpan; j++) applySpan(spans[j], table);
			
			if(R.exit!=null) applySpan(R.exit.span, table);
		}
		
		Arrays.sort(table, new Comparator<Handler>()
		{
			@Override
			public int compare(Handler H1, Handler H2)
			{
				return(H1.pc-H2.pc);
			}
		});
		
		// drop unmapped handlers and keep, per pc, the one with the highest catch type
		
		int l=table.length;
		Handler[] result=new Handler[l];
		int last=-1;
		
		for(int i=0; i<l; i++)
		{
			Handler H=table[i];
			
			if(H.pc!=-1)
			{
				// Example: sorted pcs 4, 4 and 9 with catch types 2 and 5 at pc 4 keep the type-5
				// handler and the one at 9, so last ends at 1.
				if(last!=-1 && H.pc==result[last].pc)
				{
					if(H.catchType>result[last].catchType) result[last]=H;
				}
				else
				{
					last++;
					result[last]=H;
				}
			}
		}
		
		// Trims result when a handler was dropped or merged.
		if(l!=last+1)
		{
			Handler[] all=result;
			result=new Handler[last+1];
			System.arraycopy(all, 0, result, 0, last+1);
		}
		
		return(A.handlers=analyzeExceptions(M, result));
	}
	
	
	/**
	 * Must stay in step with the handler loop in writeCodeHeader, which writes a pc reference, a
	 * catch type, a target count and the targets per handler.
	 */
	private int tableSize(Handler[] table)
	{
		final int l=table.length;
		int r=0;
		
		for(int i=l; --i>=0;)
		{
			Handler H=table[i];
			int l1=H.targets.length;
			
			r+=4*l1;	// target table
			r+=12;		// pc, catch type, target count
		}
		
		return(r);
	}
	
	
	/**
	 * Picks the last handler in the scan whose start is not past the span start, or the first
	 * handler when none is. It sets that handler's pc to the span's end pc when the pc is -1 or
	 * larger. Example: starts 0, 10 and 20 with a span start of 15 pick the handler starting at
	 * 10.
	 */
	private void applySpan(final Span span, Handler[] table)
	{
		final int handlerStart=span.startPc;
		if(handlerStart==-1 || table.length==0) return;
		
		// find the last handler starting at or before the span start
		
		int i=0;
		
		while(i<table.length)
		{
			Handler h=table[i];
			if(h.start>handlerStart) break;
			
			i++;
		}
		
		Handler h=table[i==0 ? 0 : i-1];
		
		int handlerEnd=span.endPc;
		if(h.pc==-1 || handlerEnd<h.pc) h.pc=handlerEnd;
	}
	
	
	// ********************************
	// field export
	// ********************************
	
	public void writeFields(Method M)
	{
		// Writes six groups, each a count of emitted fields followed by their records. The first
		// uses the format without a reference, and the other five carry access codes 0 to 4. For
		// the array method only the first group is filled, from arrayFields, and the rest are
		// empty.
		try
		{
			FieldInfo[] array;
			
			if(M==arrayMethod) array=arrayFields();
			else array=M.fields;
			
			out.write(countLive(array));
			writeFieldGroup(array, countLive(array));
			
			if(M==arrayMethod) array=new FieldInfo[0];
			else array=M.instanceFields;
			
			out.write(countLive(array));
			writeFieldGroup(array, 0, countLive(array));
			
			if(M==arrayMethod) array=new FieldInfo[0];
			else array=M.staticFields;
			
			out.write(countLive(array));
			writeFieldGroup(array, 1, countLive(array));
			
			if(M==arrayMethod) array=new FieldInfo[0];
			else array=M.outerFields;
			
			out.write(countLive(array));
			writeFieldGroup(array, 2, countLive(array));
			
			if(M==arrayMethod) array=new FieldInfo[0];
			else array=M.innerFields;
			
			out.write(countLive(array));
			writeFieldGroup(array, 3, countLive(array));
			
			if(M==arrayMethod) array=new FieldInfo[0];
			else array=M.otherFields;
			
			out.write(countLive(array));
			writeFieldGroup(array, 4, countLive(array));
		}
		catch(java.io.IOException E)
		{
			new LogBuilder().report(sourceName);
		}
	}

	
	/**
	 * Encodes the names length and hashcode, both with type I, through the context's name encoder
	 * and looks each up on the array method. Names run from last to first, so hashcode precedes
	 * length; fields not found are left out and the array is trimmed.
	 */
	protected FieldInfo[] arrayFields()
	{
		FieldInfo[] array=new FieldInfo[2];
		int i=-1;
		
		String[] S={"length", "hashcode"};
		String[] T={"I", "I"};
		
		for(int i1=S.length; --i1>=0;)
		{
			NameEncoder c0=context.names.encoder;
			
			char[] name=c0.encode(S[i1].toCharArray(), 0, S[i1].length());
			char[] type=c0.encode(T[i1].toCharArray(), 0, T[i1].length());
			
			FieldInfo F=arrayMethod.findField(name, type, false);

			if(F!=null) array[++i]=F;
		}
		
		if(i!=array.length-1)
		{
			FieldInfo[] J=array;
			array=new FieldInfo[i+1];
			System.arraycopy(J, 0, array, 0, i+1);
		}
		
		return(array);
	}
	
	
	/**
	 * Counts emitted entries, which are the only ones the field-group writers output, so the count
	 * prefix matches the records.
	 */
	private int countLive(FieldInfo[] array)
	{
		int l=0;
		
		for(int l1=array.length; --l1>=0;)
		{
			if(array[l1].emitted) l+=1;
		}
		
		return(l);
	}
	
	
	/**
	 * Record: index, name, descriptor, access flags, slot and a one-byte type code from
	 * descriptorCode, written from the last field to the first.
	 */
	public void writeFieldGroup(FieldInfo[] F, int refCount) throws IOException
	{
		int l=0;
		int l1=F.length;
		
		while(--l1>=0)
		{
			FieldInfo I=F[l1];
			if(!I.emitted) continue;
			
			l+=1;
			
			int expected=3*4 + 4+I.name.length + 4+I.descriptor.length + 1;
			int start=out.size();
			
			out.write(I.index);
			
			writeChars(I.name);
			writeChars(I.descriptor);
			
			out.write(I.accessFlags);
			out.write(I.slot);
			
			byte typeCode=descriptorCode(I.descriptor, I.method.owner, I.scope());
			out.write(typeCode);
			
			if(start+expected!=out.size())
			{
				throw new ErrorBuilder().code(30);
			}
		}
	}
	

	/**
	 * Same record as the two-argument form, prefixed by a reference to the field, which is why
	 * expected counts one more int.
	 */
	public void writeFieldGroup(FieldInfo[] F, int access, int refCount) throws IOException
	{
		int l=0;
		int l1=F.length;
		
		while(--l1>=0)
		{
			FieldInfo I=F[l1];
			if(!I.emitted) continue;
			
			l+=1;
			
			int expected=4*4 + 4+I.name.length + 4+I.descriptor.length + 1;
			int start=out.size();
			
			writeValueRef(0, I);
			
			out.write(I.index);
			writeChars(I.name);
			writeChars(I.descriptor);
			
			out.write(I.accessFlags);
			out.write(I.slot);
			
			byte typeCode=descriptorCode(I.descriptor, I.method.owner, I.scope());
			out.write(typeCode);
			
			if(start+expected!=out.size())
			{
				throw new ErrorBuilder().code(30);
			}
		}
	}
	
	
	/**
	 * Returns 0 without a stack map, 86 when the map has no return type, and otherwise the type
	 * code of the info's method.
	 */
	private byte returnCode(MethodInfo M)
	{
		if(M.stackMap==null) return(0);
		
		// caters for simple void returns
		
		if(M.stackMap.returnType==null) return(86);
		
		return(typeCodeOf(M.method));
	}

	
	/**
	 * Arrays are checked first; otherwise M is compared in turn with the three static methods set
	 * by the constructor, with OBJECT as the fallback. A writer must therefore be constructed
	 * before this is called.
	 */
	public static byte typeCodeOf(Method M)
	{
		if(M.isArray()) return(ARRAY);
		else if(arrayMethod.matches(M)) return(STRING);
		else if(stringMethod.matches(M)) return(THREAD);
		else if(threadMethod.matches(M)) return(CLASS);
		else return(OBJECT);
	}
	
	
	/**
	 * Maps kinds 3 to 12 to type codes; any other kind raises an error.
	 */
	public static byte primitiveCode(int kind)
	{
		switch(kind)
		{
			case 3:
			
				return(OBJECT);
			
			case 4:
			
				return(BOOLEAN);
				
			case 5:
			
				return(CHAR);
				
			case 6:
			
				return(FLOAT);
				
			case 7:
			
				return(DOUBLE);
				
			case 8:
			
				return(BYTE);
			
			case 9:
			
				return(SHORT);
				
			case 10:
			
				return(INT);
				
			case 11:
			
				return(LONG);
				
			case 12:
			
				return(VOID);
				
			default:
			
				throw new ErrorBuilder().code(30);
		}
	}
	
	
	/**
	 * Only the first descriptor char decides the code. For object types, every char after the
	 * leading L is encoded and resolved from owner in scope, and an unresolved name throws the
	 * LogBuilder result.
	 */
	public byte descriptorCode(char[] descriptor, Symbol owner, Scope scope)
	{
		switch(descriptor[0])
		{
			case 'Z': return(BOOLEAN);
			case 'B': return(BYTE);
			case 'C': return(SHORT);	// chars are coded as shorts
			case 'S': return(SHORT);
			case 'I': return(INT);
			case 'F': return(FLOAT);
			case 'J': return(LONG);
			case 'D': return(DOUBLE);
			
			case 'L':
			
				int l=descriptor.length;
			
				char[] name=context.names.encoder.encode(descriptor, 1, l-1);
			
				Method M1=owner.resolve(name, scope);
				
				if(M1==null) throw new LogBuilder().missing(name, owner, scope);
				
				return(typeCodeOf(M1));

			case 'V': return(VOID);
			
			case '[':
				
				return(ARRAY);
		}
		
		throw new ErrorBuilder().code(30);
	}
	
	
	
	public void writeMethodRef(int i, Method M)
	{
		writeRef(i, pool.indexOf((Object)M));
	}
	
	
	public void writeValueRef(int i, Value V)
	{
		writeRef(i, pool.indexOf(V));
	}
	
	
	/**
	 * Writes i as a placeholder int and hands its offset and B to pool.patch; every caller in this
	 * class passes 0.
	 */
	public void writeRef(int i, Reference B)
	{
		int start=out.size();
		
		out.write(i);
		
		pool.patch(start, B);
	}
}
