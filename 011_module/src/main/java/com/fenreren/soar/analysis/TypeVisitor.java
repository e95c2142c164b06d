/*
 * One visit overload per kind of node: class spaces and array, interface and class types. The
 * argument's static type picks the overload.
 */
package com.fenreren.soar.analysis;

import com.fenreren.soar.model.ArrayType;
import com.fenreren.soar.model.ClassSpace;
import com.fenreren.soar.model.ClassType;
import com.fenreren.soar.model.InterfaceType;

/**
 * Visits class spaces and types.
 */
public interface TypeVisitor
{
	void visit(ClassSpace space);

	void visit(ArrayType type);

	void visit(InterfaceType type);

	void visit(ClassType type);
}
