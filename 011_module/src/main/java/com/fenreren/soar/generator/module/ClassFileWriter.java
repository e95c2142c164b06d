/*
 * Serializes a link session into one byte buffer that ends up as a section registered with the
 * constant pool. generate opens that section and writes the header, the properties and the
 * class-space table. It then visits every type of the type table in reverse order, and in a
 * finally block copies the buffer into the section and adds it to the pool. Types reach the writer
 * through the visitor callbacks: classes and interfaces get a type record, their field tables and
 * their retained methods with handlers and local variables, while arrays get only the type record.
 * References to types, members and header constants are written as index placeholders, and the
 * constant pool records the buffer position of each one. Most record writers compute an expected
 * byte count first and raise InternalFault 30 when the bytes actually written differ.
 */
package com.fenreren.soar.generator.module;

import com.common.util.ArraySort;
import com.common.util.CharTable;
import com.fenreren.soar.analysis.LocalsInfo;
import com.fenreren.soar.analysis.TypeVisitor;
import com.fenreren.soar.code.CodeBlock;
import com.fenreren.soar.code.CodeInfo;
import com.fenreren.soar.code.CodeRange;
import com.fenreren.soar.core.LinkSession;
import com.fenreren.soar.errors.InternalFault;
import com.fenreren.soar.errors.UserFault;
import com.fenreren.soar.generator.metrics.MethodGroup;
import com.fenreren.soar.generator.metrics.TypeMetrics;
import com.fenreren.soar.generator.metrics.TypeTable;
import com.fenreren.soar.generator.pool.ConstantPool;
import com.fenreren.soar.io.ByteOutput;
import com.fenreren.soar.locals.LocalVariable;
import com.fenreren.soar.model.ArrayType;
import com.fenreren.soar.model.ClassSpace;
import com.fenreren.soar.model.ClassType;
import com.fenreren.soar.model.Field;
import com.fenreren.soar.model.Handler;
import com.fenreren.soar.model.InterfaceType;
import com.fenreren.soar.model.Member;
import com.fenreren.soar.model.Method;
import com.fenreren.soar.model.ResolutionContext;
import com.fenreren.soar.model.Type;
import com.fenreren.soar.model.TypeWalker;
import com.fenreren.soar.tools.DebugFilter;
import com.fenreren.soar.tools.JavaProperty;

import ist.linker.image.Constant;
import ist.linker.image.Section;
import ist.microjvm.IdCounter;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Writes the module image: header, properties, class spaces, type records
 * with their fields and methods, and the local variable tables.
 */
public class ClassFileWriter extends TypeWalker implements TypeVisitor, ModuleOutput 
{
		public static final int HEADER_SIZE = 4;

		/**
		 * Every write goes to this buffer; its byte order comes from the session, and endCode
		 * copies its first size() bytes into the section.
		 */
		public ByteOutput out;

		/**
		 * Static so that the static typeCode can test assignability against them; each constructor
		 * call overwrites them with the current ClassSpace values.
		 */
		protected static Type stringClass;
		protected static Type textClass;
		protected static Type classClass;

		/**
		 * The id counter and constant pool come from the context's state rather than being created
		 * here, so ids and references go wherever that state is shared.
		 */
		public ClassFileWriter(LinkSession classfile, GenerationContext toolchain)
		{
				this.classFile = classfile;
				this.context = toolchain;
				counter = toolchain.state.idCounter;
				constantPool = toolchain.state.constantPool;
				out = new ByteOutput(classFile.byteOrder());
				stringClass = ClassSpace.stringClass;
				textClass = ClassSpace.textClass;
				unknownName = new char[] 
				{ 'u', 'n', 'k', 'n', 'o', 'w', 'n' };
				classClass = ClassSpace.classClass;
		}

		/**
		 * endCode sits in finally, so whatever was written before an exception is still copied and
		 * added as a section; beginCode stays outside the try, so a failure there skips endCode.
		 */
		public void generate()
		{
				beginCode();
				try
				{
						writeHeader(classFile.timestamp());
						writeProperties();
						writeClasses();
						writeMethodBodies();
				} finally
				{
						endCode();
				}
		}

		/**
		 * Copies each JavaProperty key and value into a Properties, stores it in that class's text
		 * format and writes the byte length followed by the bytes. Properties.store also emits a
		 * comment line with the current date, so the bytes change between runs. A null key or
		 * value throws NullPointerException from Hashtable.put.
		 */
		private void writeProperties()
		{
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				List list = classFile.properties();
				Properties p = new Properties();
				Iterator it = list.iterator();
				while (it.hasNext()) 
				{
						JavaProperty prop = (JavaProperty)it.next();
						p.put(prop.key,prop.value);
				}
				try 
				{
						p.store(bo, null);
				} catch (IOException e)  {}

				byte[] propertiesBytes = bo.toByteArray();
				//next is the length of the content
				out.write(propertiesBytes.length);
				//then the content
				out.write(propertiesBytes);
		}

		/**
		 * Must run before anything is written, because endCode fills the content of the section
		 * created here.
		 */
		public void beginCode()
		{
				codeAttribute = constantPool.createSection(out.buffer());
		}

		/**
		 * Writes the space count, lets each space write itself through visit(ClassSpace), then
		 * writes the position of the main space, or -1 when none matches; with three spaces and
		 * the second one main, 1 is written.
		 */
		public void writeClasses()
		{
				// indexOf reads this array, both in visit(ClassSpace) and in writeTypeRecord, so
				// writeClasses must run before writeMethodBodies.
				classes = classFile.spaces;

				int mainIndex = -1;

				out.write(classes.length);
				for (int i = 0, im = classes.length; i < im; i++) 
				{
						ClassSpace c = classes[i];
						c.accept(this);
						if (c == classFile.mainSpace)
						{
								mainIndex = i;
						}
				}
				out.write(mainIndex);
		}

		/**
		 * Each space record is its id as a short, a byte that is 0 for system spaces and 1
		 * otherwise, and the position of its parent in classes or -1 without a parent.
		 */
		@Override
		public void visit(ClassSpace class1)
		{
				out.writeShort(class1.id);

				out.write((byte)(class1.isSystem() ? 0 : 1));
				ClassSpace claz = class1.parent();
				int supindex = claz == null ? -1 : indexOf(claz);
				out.write(supindex);
		}

		/**
		 * Compares by identity and scans from the end, so a duplicate entry yields its last
		 * position; a space not in classes raises InternalFault 62.
		 */
		private int indexOf(ClassSpace element)
		{
				for (int i = classes.length; --i >= 0;)
				{
						if (classes[i] == element)
								return i;
				}
				throw (new InternalFault()).withCode(62);
		}

		/**
		 * Writes lastIndex + 1 as the count, then visits the types from the highest index down;
		 * with lastIndex 2 the order is types[2], types[1], types[0], and with lastIndex -1 only a
		 * count of 0 is written.
		 */
		public void writeMethodBodies()
		{
				TypeTable manager = context.state.typeTable;
				int last = manager.lastIndex;
				out.write(last + 1);
				Type[] methods = manager.types;
				for (int i = 0; i <= last; i++) 
				{
						methods[last - i].accept(this);
				}
		}

		/**
		 * Each call consumes one value from the counter held in the context's state.
		 */
		public int nextIndex()
		{
				return (counter.next());
		}

		public int parseSuffixNumber()
		{
				// Builds a number from the digits in the module file name.
				char[] cname = classFile.moduleFile.getName().toCharArray();
				// Digits need not be adjacent: "a1b2" also gives 12, and a name without digits
				// gives 0.
				int idNum = 0;
				int scale = 1;
				int i = cname.length;
				while (--i >= 0) 
				{
						if (Character.isDigit(cname[i])) 
						{
								// Uses each digit's value, scanning from the end. For "m12"
								// the digits 2 then 1 give 2, then 12. Nothing guards against
								// overflow.
								idNum += Character.digit(cname[i], 10) * scale;
								scale *= 10;
						}
				}
				return (idNum);
		}

		/**
		 * The base writer always writes zero flags; a subclass can override this public method.
		 */
		public byte flags()
		{
				return (0);
		}

		/**
		 * Writes the module header fields.
		 * 
		 * @param dateAndTime
		 *                the value written first in the header.
		 */
		public void writeHeader(long dateAndTime)
		{
				int id = parseSuffixNumber();
				// The header index is drawn here, so every header written advances the shared
				// counter by one.
				int index = nextIndex();
				byte flags = flags();
				
				out.write(dateAndTime);
				// Both constants are written as placeholder 0, with their positions recorded by
				// the constant pool.
				writeReference(0, constantPool.headerConstant());
				writeReference(0, constantPool.trailerConstant());
				out.write(index);
				out.write(id);
				out.write(flags);
				
				out.write(classFile.isBigEndian() ? (byte)1 : (byte)0);

				// magic code
				out.write(-1430532899);
								
				// A null array and an empty array both produce a single length of 0.
				byte[] minStackBytes = classFile.extraHeaderBytes();
				if (minStackBytes == null)
				{
					out.write(0);
				}
				else
				{
					out.write(minStackBytes.length);
					out.write(minStackBytes);
				}

				// The base trailer is one zero byte; subclasses can override writeTrailer to write
				// more.
				writeTrailer();
		}

		protected void writeTrailer()
		{
				out.write((byte)0);
		}

		/**
		 * Writes one type record: its reference, kind byte, flags, super type, name, retained
		 * interfaces, method-group names and descriptors, extra data, table index, interface
		 * index, space position, the sizes from its metrics, abstract and final bytes and the
		 * attributes. The total is checked against size at the end.
		 */
		public void writeTypeRecord(Type method, byte type)
		{
				int smFSize = method.name.length;

				TypeMetrics mM = classFile.typeMetrics().lookup(method);
				// Retained interfaces are counted over the first interfaceSet.size() entries of
				// the interfaces array; the writing loop below walks the same range, so the count
				// matches the references written.
				int nbMethodSM = 0;
				InterfaceType[] localVar = method.interfaces;
				if (method.interfaceSet != null)
				{
						int i = method.interfaceSet.size();
						while (--i >= 0) 
						{
								if (localVar[i].retained) 
								{
										nbMethodSM++;
								}
						}
				}
				MethodGroup mSM = mM.methodGroup;
				// The method count from the metrics is used only when a method group exists;
				// otherwise 0 names and descriptors follow.
				int nbInstSMSize = mSM != null ? mM.methodCount : 0;
				int attributesCount = method.extraData != null ? method.extraData.length : 0;

				// Expected record size, checked against the bytes written at the end.
				int size = 49 + smFSize + attributesCount + 12 + 4 * nbMethodSM
								+ 2 * nbInstSMSize * 4 + 1 + attributeSize(method) + 1;
				int end = out.size();
				writeReference(0, method);
				out.write(type);
				out.write(method.flags);
				// Without a super type a plain -1 is written, so no placeholder position is
				// recorded for it.
				if (method.superType == null)
						out.write(-1);
				else
						writeReference(0, method.superType);
				out.write(smFSize);
				out.write(method.name);

				out.write(nbMethodSM);
				if (nbMethodSM > 0)
				{
						int i = method.interfaceSet.size();
						while (--i >= 0) 
						{
								InterfaceType field = localVar[i];
								if (field.retained) 
								{
										writeReference(0, field);
								}
						}
				}
				out.write(nbInstSMSize);

				if (mSM != null) 
				{
						// All names come first and then all descriptors, each as a length followed
						// by its chars.
						Method[] idx = mSM.methods;
						int j = 0;
						for (; j < nbInstSMSize; j++) 
						{
								char[] name = idx[j].name;
								out.write(name.length);
								out.write(name);
								size += name.length;
						}
						for (j = 0; j < nbInstSMSize; j++) 
						{
								char[] desc = idx[j].descriptor;
								out.write(desc.length);
								out.write(desc);
								size += desc.length;
						}
				}

				out.write(attributesCount);
				if (method.extraData != null) 
				{
						out.write(method.extraData);
				}

				// The value written is the tableIndex from the context's type table metrics; a
				// type without metrics raises InternalFault 30.
				int mSMIndex = frameSize(method);
				out.write(mSMIndex);
				if (method.isInterface())
				{
						out.write(((InterfaceType)method).interfaceIndex());
				} else 
				{
						out.write(0);
				}
				// The type's space must be in classes, or indexOf raises InternalFault 62.
				int className = indexOf(method.space);
				out.write(className);
				out.write(mM.instanceSize);
				out.write(mM.referenceCount);
				out.write(mM.staticSize);
				out.write(mM.staticReferenceCount);
				out.write((byte)(method.isAbstract() ? 1 : 0));
				out.write((byte)(method.isFinal() ? 1 : 0));
				out.write(attributeSize(method));
				writeAttributes(method);
				if (end + size != out.size()) 
				{
						throw (new InternalFault()).withCode(30);
				}
		}

		/**
		 * The value is written in the record and also counted in the expected size, so an override
		 * must make writeAttributes write exactly this many bytes.
		 */
		public int attributeSize(Type method)
		{
				return 0;
		}

		public void writeAttributes(Type method)
		{

		}

		private int frameSize(Type method)
		{
				TypeMetrics md = context.state.typeTable.metricsOf(method);
				if (md == null) throw (new InternalFault()).withCode(30);
				return md.tableIndex;
		}

		/**
		 * Copies the written bytes into the code section and closes the writer.
		 */
		public void endCode()
		{
				codeAttribute.content = new byte[out.size()];
				System.arraycopy(out.buffer(), 0, codeAttribute.content, 0, out.size());
				constantPool.addSection(codeAttribute);

				if (writer != null)
				{
						try 
						{
								writer.close();
						} catch (IOException e) {}
				}
		}

		/**
		 * Writes a type record followed by its fields and its retained methods.
		 */
		public void writeType(Type method, byte type)
		{
				writeTypeRecord(method, type);
				writeAttributesOf(method);
				Method[] methods = method.methods;
				int nb = 0;
				for (int i = methods.length; --i >= 0;) 
				{
						if (isVisible(methods[i])) 
						{
								nb++;
						}
				}
				out.write(nb);
				for (int i = methods.length; --i >= 0;) 
				{
						if (isVisible(methods[i])) 
						{
								writeMethodRecord(methods[i]);
						}
				}
		}

		/** Tell if a method should be visible. */
		private boolean isVisible(Method method)
		{
				return (method.retained);
		}

		@Override
		public void visit(ArrayType constructor)
		{
				writeTypeRecord(constructor, (byte)3);
		}

		@Override
		public void visit(InterfaceType field)
		{
				writeType(field, (byte)2);
		}

		@Override
		public void visit(ClassType member)
		{
				writeType(member, (byte)1);
		}

		/**
		 * Writes the method record and its local variable table.
		 */
		public void writeMethodRecord(Method cmethod)
		{
				Handler[] h = computeHandlers(cmethod);
				writeMethod(cmethod, h);
				writeLocals(cmethod.locals);
		}

		/**
		 * Writes the method's reference or -1, its name and descriptor, access and synchronized
		 * flag, code bounds, handlers, result type code, four locals indexes, stack and locals
		 * maxima and its retained exception types, then checks the total against size.
		 */
		public void writeMethod(Method method, Handler[] thandlers)
		{

				Handler[] handlers = thandlers;
				int maxptr = method.name.length;
				int codeSize = method.descriptor.length;
				int handlersSize = countHandlers(method);

				// Expected record size, checked against the bytes written at the end.
				int size = 4 + (4 + maxptr) + (4 + codeSize) + 4 + 1 + 4 + 4
								+ 1 + 20 + 4 + 4 + 4 * handlersSize + 4
								+ computeSize(handlers);

				int end = out.size();
				// A codeStart of -1 writes a plain -1 instead of a placeholder.
				if (method.codeStart == -1) 
				{
						out.write(-1);
				}
				else 
				{
						writeReference(0, method);
				}
				writeUtf8(method.name);
				writeUtf8(method.descriptor);

				out.write(method.access);
				out.write((byte)(method.isSynchronized ? 1 : 0));
				CodeInfo h = method.code;

				if (h != null) 
				{
						// Code bounds are written relative to codeStart as the placeholder index
						// of the method's constant; without code two -1 values are written.
						writeReference(h.start - method.codeStart, method);
						writeReference(h.end - method.codeStart, method);
				} else 
				{
						out.write(-1);
						out.write(-1);
				}

				int hLength = handlers.length;
				out.write(hLength);

				// Each handler contributes its end offset relative to codeStart, its depth and its
				// list of type ints, which is the 12 + 4 per type that computeSize adds.
				for (int i = 0; i < hLength; i++)
				{
						Handler h0 = handlers[i];
						writeReference(h0.end - method.codeStart, method);
						out.write(h0.depth);
						int[] ci = h0.types;
						int nbc = ci.length;
						out.write(nbc);
						for (int x = 0; x < nbc; x++) 
						{
								out.write((ci[x]));
						}
				}
				byte localVarStackMapType = stackMapType(method);
				out.write(localVarStackMapType);
				LocalsInfo locals = method.locals;
				// The start and end indexes of the session's first and last slots; all four are -1
				// when the method has no locals info.
				int[] indexes = new int[4];
				if (locals == null)
				{
						indexes[0] = indexes[1] = indexes[2] = indexes[3] = -1;
				}
				else
				{
						indexes[0] = locals.startIndexes[classFile.firstSlot()];
						indexes[1] = locals.startIndexes[classFile.lastSlot()];
						indexes[2] = locals.endIndexes[classFile.firstSlot()];
						indexes[3] = locals.endIndexes[classFile.lastSlot()];
				}
				for (int i = 0; i < 4; i++)
				{
						out.write(indexes[i]);
				}

		  		out.write(method.maxStack);
		  		out.write(method.maxLocals);
		  		// This count is the number of retained exception types, which are then written
		  		// from the last to the first.
		  		out.write(handlersSize);
		  		Type[] clazzes = method.exceptionTypes;
		  		for (int i = method.lastExceptionType + 1; --i >= 0;) 
		  		{
		  				if (clazzes[i].retained)
		  				{
		  						writeReference(0, clazzes[i]);
		  				}
		  		}
		  		if (end + size != out.size()) 
		  		{
		  				throw (new InternalFault()).withCode(30);
		  		}
		}

		/**
		 * Counts retained entries among exceptionTypes[0..lastExceptionType]; a lastExceptionType
		 * of -1 gives 0.
		 */
		private int countHandlers(Method method)
		{
				int handlersSize = 0;
				Type[] clazzes = method.exceptionTypes;
				for (int i = method.lastExceptionType + 1; --i >= 0;)
				{
						if (clazzes[i].retained)
						{
								handlersSize++;
						}
				}
				return (handlersSize);
		}

		/**
		 * Without locals info or local variables only a count of 0 is written. Otherwise a fresh
		 * frame is built and its lastIndex + 1 variables are written from the highest index down
		 * to 0.
		 */
		public void writeLocals(LocalsInfo info)
		{
				if (info == null || info.method.localVariables == null
								|| info.method.localVariables.length == 0)
				{
						out.write(0);
						writeLabel("LOCALS", 0);
						return;
				}
				Method method = info.method;
				LocalsFrame lpool = newFrame(method);
				int smFSize = lpool.lastIndex + 1;
				out.write(smFSize);
				writeLabel("LOCALS", smFSize);
				if (DebugFilter.matches(info.method.toString())) 
				{
						System.out.println(lpool.toString());
				}
				for (int i = smFSize; --i >= 0;) 
				{
						writeLocalVariable(lpool.variables[i], info);
				}
		}

		/**
		 * A null name is written as the unknown name and a null descriptor as empty. Start and end
		 * are written relative to codeStart. For name "i" and descriptor "I" the expected size is
		 * 21 + 1 + 1 = 23.
		 */
		private void writeLocalVariable(LocalVariable ln, LocalsInfo info)
		{
				// Computes the local variable size.
				char[] name = ln.symbol.name();
				if (name == null) 
				{
						name = unknownName;
				}
				int nSize = name.length;
				char[] desc = ln.symbol.descriptor();
				if (desc == null) 
				{
						desc = new char[0];
				}
				int dcSize = desc.length;
				int entrySize = 21 + nSize + dcSize;
				int bounds = out.size();
				writeUtf8(name);
				writeUtf8(desc);
				out.write(ln.slot.index);
				out.write((byte)ln.slot.kind);
				out.write(ln.start
								- info.method.codeStart);
				out.write(ln.end
								- info.method.codeStart);
				if (bounds + entrySize != out.size()) 
				{
						throw (new InternalFault()).withCode(30);
				}
		}

		// Does nothing.
		private void writeLabel(String label, int section)
		{
		}

		private final char[] unknownName;

		/**
		 * Writes the length, then each char as a single byte.
		 */
		public void writeUtf8(char[] value)
		{
				char[] chars = value;
				int nb = chars.length;
				out.write(nb);
				for (int i = 0; i < nb; i++)
				{
						out.write((byte)chars[i]);
				}
		}

		/**
		 * The result is cached in the code info, and methods without code get an empty array. The
		 * handler array is copied, but System.arraycopy copies references only, so the end values
		 * set by markRange change the method's own Handler objects too.
		 */
		public Handler[] computeHandlers(Method method)
		{
				CodeInfo h = method.code;
				if (h == null) return (new Handler[0]);
				// already computed by a previous call
				if (h.normalizedHandlers != null) return (h.normalizedHandlers);
				Handler[] tmph = method.handlers;
				Handler[] handlers = null;
				if (tmph == null) 
				{
						if (!method.isGenerated()) 
						{
								// The missing-table report is made only for methods that are not
								// generated, and only when session option 64 is enabled; the empty
								// result is cached either way.
								if ((LinkSession.options.isEnabled(64)))
								{
										classFile.reporter.report(
														(new UserFault()).missingHandlerTable(method
																		.toString()));
								}
						}
						return (h.normalizedHandlers = new Handler[0]);
				}

				handlers = new Handler[tmph.length];
				System.arraycopy(tmph, 0, handlers, 0, tmph.length);
				// Every range of every block up to lastBlock, plus each block's exit range, can
				// narrow the end of one handler.
				int idx = h.lastBlock;
				CodeBlock[] locs = h.blocks;
				for (int k = 0; k <= idx; k++) 
				{
						CodeBlock loc = locs[k];
						CodeRange[] maps = loc.ranges;
						int midx = loc.lastRange;
						int j = 0;
						for (; j <= midx; j++) 
						{
								markRange(maps[j], handlers);
						}
						if (loc.exit != null)
								markRange(loc.exit.range, handlers);
				}

				int size = handlers.length;
				int[] sindex = new int[size];
				for (int i = 0; i < size; i++) 
				{
						sindex[i] = handlers[i].end;
				}
				ArraySort.sortByKeys(sindex, handlers);
				// Keeps one handler per end offset: the one with the highest depth.
				Handler[] dest = new Handler[size];
				// Handlers whose end is still -1 are dropped. With ends 10, 10, 20 and depths 1,
				// 3, 2, the result keeps the depth-3 handler at 10 and the one at 20; on equal
				// depth the first in sorted order is kept.
				int idx0 = -1;
				for (int i = 0; i < size; i++) 
				{
						Handler handler0 = handlers[i];
						if (handler0.end == -1)
								continue;
						if ((idx0 == -1)
										|| (handler0.end != dest[idx0].end)) 
										{
												idx0++;
												dest[idx0] = handler0;
										}
						else if (handler0.depth > dest[idx0].depth)
								dest[idx0] = handler0;
				}
				// When handlers were dropped, dest is trimmed to idx0 + 1 entries, which is 0 if
				// every end was -1.
				if (size != idx0 + 1) 
				{
						handlers = dest;
						dest = new Handler[idx0 + 1];
						System.arraycopy(handlers, 0, dest, 0, idx0 + 1);
						return (h.normalizedHandlers = normalizeHandlers(method, dest));
				} else
						return (h.normalizedHandlers = normalizeHandlers(method, dest));
		}

		/**
		 * One handler with two types gives 12 + 2 * 4 = 20.
		 */
		private int computeSize(Handler[] handlers)
		{
				int size = 0;
				for (int i = handlers.length; --i >= 0;) 
				{
						size += handlers[i].types.length * 4;
						size += 12;
				}
				return (size);
		}

		private void markRange(CodeRange m, Handler[] handlers)
		{
				int i = 0;
				int start = m.start;
				int end = m.end;
				// Ranges with start -1 are ignored, and so is every range when there are no handlers.
				if (start == -1 || handlers.length == 0)
						return;
				// Stops at the first handler that starts after the range, so the last handler
				// starting at or before it is used; when even the first starts later, handlers[0]
				// is used. With starts 0, 8 and 20 and a range of 10 to 15, handler 1 is chosen
				// and its end becomes 15 unless it is already smaller.
				for (int j = handlers.length; i < j; i++) 
				{
						if (handlers[i].start > start)
								break;
				}
				Handler h = handlers[i == 0 ? 0 : i - 1];
				if (h.end == -1 || end < h.end)
						h.end = end;
		}

		/**
		 * Writes six field tables, each as a retained count followed by its records: all fields,
		 * then static, instance, constant, reference and primitive fields, with the range kinds 0
		 * to 4. For the string class the first table holds the fields found by findObjectMethods,
		 * and the other five are empty because methods stays an empty array.
		 */
		public void writeAttributesOf(Type method)
		{
				try 
				{
						Field[] fields = null;
						Field[] methods = null;
						if (method == ClassFileWriter.stringClass)
						{
								fields = findObjectMethods();
						} else 
						{
								fields = method.fields;
						}
						int size = countEntries(fields);
						out.write(size);
						writeFields(fields, size);
						if (method == ClassFileWriter.stringClass)
						{
								methods = new Field[0];
						} else 
						{
								methods = method.staticFields;
						}
						size = countEntries(methods);
						out.write(size);
						writeFieldsRange(methods, 0, size);
						if (method != ClassFileWriter.stringClass)
						{
								methods = method.instanceFields;
						}
						size = countEntries(methods);
						out.write(size);
						writeFieldsRange(methods, 1, size);
						if (method != ClassFileWriter.stringClass)
						{
								methods = method.constantFields;
						}
						size = countEntries(methods);
						out.write(size);
						writeFieldsRange(methods, 2, size);
						if (method != ClassFileWriter.stringClass)
						{
								methods = method.referenceFields;
						}
						size = countEntries(methods);
						out.write(size);
						writeFieldsRange(methods, 3, size);
						if (method != ClassFileWriter.stringClass)
						{
								methods = method.primitiveFields;
						}
						size = countEntries(methods);
						out.write(size);
						writeFieldsRange(methods, 4, size);
				} catch (IOException ioe) 
				{
						(new UserFault()).writeFailed(className);
				}
		}

		/**
		 * Looks up two int fields of the string class by interned name and descriptor "I". The
		 * loop runs backwards, so "hashcode" comes before "length" when both exist, and fields not
		 * found are left out of the trimmed array.
		 */
		protected Field[] findObjectMethods()
		{
				Field[] matches = new Field[2];
				int k = -1;
				String[] names = new String[] 
				{ "length", "hashcode" };

				String[] types = new String[] 
				{ "I", "I" };
				for (int i = names.length; --i >= 0;) 
				{
						CharTable sep = classFile.symbols.charTable;
						char[] name = sep.intern(names[i].toCharArray(), 0,
										names[i].length());
						char[] desc = sep.intern(types[i].toCharArray(), 0,
										types[i].length());
						Field f = stringClass.findField(name,
										desc, false);
						if (f != null) 
						{
								k++;
								matches[k] = f;
						}
				}
				if (k != matches.length - 1) 
				{
						Field[] dest = new Field[k + 1];
						System.arraycopy(matches, 0, dest, 0, k + 1);
						matches = dest;
				}
				return (matches);
		}

		/**
		 * Counts retained fields; a null array throws NullPointerException.
		 */
		private int countEntries(Field[] fields)
		{

				int exported = 0;
				for (int i = fields.length; --i >= 0;)
				{
						if (fields[i].retained) exported++;
				}
				return (exported);
		}

		/**
		 * Each retained field is written as its id, name, descriptor, access, offset and type
		 * code; the type parameter and mindex do not change the output.
		 */
		public void writeFields(Field[] fields, int type)
						throws IOException
		{
				// Computes the MemberInfoRecords size
				int size = 0;
				int mindex = 0;
				for (int i = fields.length; --i >= 0;) 
				{
						Field f = fields[i];
						if (! f.retained)
						{
								continue;
						}
						mindex++;
						size = 12 + (4 + f.name.length)
										+ (4 + f.descriptor.length) + 1;
						int end = out.size();
						out.write(f.id);
						writeUtf8(f.name);
						writeUtf8(f.descriptor);
						out.write(f.access);
						out.write(f.offset);
						byte memberType = stackMapType(f.descriptor, f.owner.space,
										f.resolutionContext());
						out.write(memberType);
						if (end + size != out.size()) 
						{
								throw (new InternalFault()).withCode(30);
						}
				}
		}

		/**
		 * The base is 4 more than in writeFields, covering the reference written first; mindex
		 * starts at the count passed in and only changes locally.
		 */
		public void writeFieldsRange(Field[] fields, int type,
						int mindex) throws IOException
		{
				// Computes the MemberInfoRecords size
				int size = 0;
				for (int i = fields.length; --i >= 0;) 
				{
						Field f = fields[i];
						if (! f.retained)
						{
								continue;
						}
						mindex++;
						size = 16 + (4 + f.name.length)
										+ (4 + f.descriptor.length) + 1;
						int end = out.size();
						writeReference(0, f);
						out.write(f.id);
						writeUtf8(f.name);
						writeUtf8(f.descriptor);
						out.write(f.access);
						out.write(f.offset);
						byte memberType = stackMapType(f.descriptor, f.owner.space,
										f.resolutionContext());
						out.write(memberType);
						if (end + size != out.size()) 
						{
								throw (new InternalFault()).withCode(30);
						}
				}
		}

		private byte stackMapType(Method methodToCall)
		{
				// Returns 0 without locals info, 86 without a result, otherwise the code of the
				// result type in the descriptor.
				if (methodToCall.locals == null)
				{
						return (0);
				}
				if (methodToCall.locals.result == null)
				{
						return (86);
				}
				char[] desc = methodToCall.descriptor;
				int result = new String(desc).indexOf(')') + 1;
				// For descriptor "(I)J" the chars after ')' are "J", which gives 74.
				return (stackMapType(Arrays.copyOfRange(desc, result, desc.length),
								methodToCall.owner.space, methodToCall.resolutionContext()));
		}

		/**
		 * The checks run in order, so a type that is an array, or assignable to more than one of
		 * the three classes, gets the first matching code; 91 and 76 match the codes stackMapType
		 * uses for '[' and 'L'.
		 */
		public static byte typeCode(Type method)
		{
				if (method.isArray())
				{
						return (91);
				}
				if (stringClass.isAssignableFrom(method)) 
				{
						return (115);
				}
				if (textClass.isAssignableFrom(method)) 
				{
						return (116);
				}
				if (classClass.isAssignableFrom(method))
				{
						return (99);
				}
				return (76);
		}

		/**
		 * Maps a numeric type tag to the same codes stackMapType uses, for example 10 to 73, which
		 * is the code for 'I'; any other tag raises InternalFault 30.
		 */
		public static byte primitiveCode(int type)
		{
				switch (type) 
				{
				case 4:
						return (90);
				case 5:
						return (67);
				case 6:
						return (70);
				case 7:
						return (68);
				case 11:
						return (74);
				case 8:
						return (66);
				case 10:
						return (73);
				case 3:
						return (76);
				case 9:
						return (83);
				case 12:
						return (86);
				default:
						throw (new InternalFault()).withCode(30);
				}
		}

		public byte stackMapType(char[] desc, ClassSpace method, ResolutionContext sep)
		{
				byte type = 0;
				// Codes equal the character codes of the descriptor letters, for example 'I' gives
				// 73. An unresolvable class raises UserFault, and any other first char raises
				// InternalFault 30.
				switch (desc[0]) 
				{
				case 'B':
						type = 66;
						break;
				case 'I':
						type = 73;
						break;
				case 'L':
						// All chars after 'L' are interned and resolved in the owner's space; an
						// empty descriptor fails with ArrayIndexOutOfBoundsException before this
						// switch can pick a case.
						char[] cname = classFile.symbols.charTable.intern(desc, 1, desc.length -1);
						Type cm = method.resolve(cname, sep);
						if (cm == null)
								throw (new UserFault())
												.unresolvedType(cname, method, sep);
						type = typeCode(cm);
						break;
				case 'Z':
						type = 90;
						break;
				case 'C':
						type = 67;
						break;
				case 'S':
						type = 83;
						break;
				case 'D':
						type = 68;
						break;
				case 'F':
						type = 70;
						break;
				case 'J':
						type = 74;
						break;
				case 'V':
						type = 86;
						break;
				case '[':
						type = 91;
						break;
				default:
						throw (new InternalFault()).withCode(30);
				}
				return (type);
		}

		/**
		 * A new frame is built for every call, so nothing is kept between methods.
		 */
		public LocalsFrame newFrame(Method method)
		{
				LocalsFrame frame = new LocalsFrame(classFile);
				frame.build(method);
				return (frame);
		}

		/**
		 * The normalizer is made over the deduplicated handlers, run against the method, and its
		 * result becomes the cached handler array.
		 */
		public Handler[] normalizeHandlers(Method method, Handler[] handlers)
		{
				HandlerNormalizer maxStackPool = new HandlerNormalizer(handlers);
				maxStackPool.run(method);
				return (maxStackPool.result);
		}

		/**
		 * The Object cast selects the constant pool lookup meant for types rather than the one for
		 * members.
		 */
		public void writeReference(int index, Type method)
		{
				writeReference(index, constantPool.constantFor((Object)method));
		}

		public void writeReference(int index, Member smfame)
		{
				writeReference(index, constantPool.constantFor(smfame));
		}

		/**
		 * The index is written at the current buffer position, and that position is recorded with
		 * the constant so the placeholder can be found later.
		 */
		public void writeReference(int index, Constant constant)
		{
				int end = out.size();
				out.write(index);
				constantPool.addReference(end, constant);
		}

		public LinkSession classFile;

		public GenerationContext context;

		public ConstantPool constantPool;

		/**
		 * Created by beginCode over the buffer and filled with a copy of the written bytes by
		 * endCode.
		 */
		public Section codeAttribute;

		/**
		 * Read only in the failure path of writeAttributesOf.
		 */
		public String className;

		/**
		 * Set by writeClasses; both visit(ClassSpace) and writeTypeRecord look up positions in it
		 * through indexOf.
		 */
		ClassSpace[] classes;

		public IdCounter counter;

		/**
		 * Closed by endCode when it is not null.
		 */
		public FileWriter writer;
}
