package com.fenreren.soar.generator.pool;

import ist.linker.image.Constant;
import ist.linker.image.Section;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The linker's constant pool: one constant per object of the image, the sections of the image, and
 * the references to patch: the offset of each placeholder in the section, with its constant.
 */
public class ConstantPool
{
	private final Map<Object, Constant> constants = new IdentityHashMap<>();
	private final Constant header = new Constant("header");
	private final Constant trailer = new Constant("trailer");
	public final List<Section> sections = new ArrayList<>();
	public final Map<Integer, Constant> references = new LinkedHashMap<>();

	public Section createSection(byte[] content)
	{
		return new Section(content);
	}

	public void addSection(Section section)
	{
		sections.add(section);
	}

	public Constant headerConstant()
	{
		return header;
	}

	public Constant trailerConstant()
	{
		return trailer;
	}

	public Constant constantFor(Object object)
	{
		Constant constant = constants.get(object);
		if (constant == null) {
			constant = new Constant(object);
			constants.put(object, constant);
		}
		return constant;
	}

	public void addReference(int offset, Constant constant)
	{
		references.put(offset, constant);
	}
}
