package com.garterel.exuno.result;

/**
 * A relationship between two collected resources, identified by their unique ids.
 */
public interface IRelationship {
    /**
     * PARENT_CHILD pairs a PARENT with a CHILD in either slot; COMPANIONS pairs two COMPANIONs.
     */
    enum Type { PARENT_CHILD, COMPANIONS }

    enum Role { PARENT, CHILD, COMPANION }

    Type getType();
    String getResourceOneId();
    Role getResourceOneRole();
    String getResourceTwoId();
    Role getResourceTwoRole();
    String getResourceOneType();
    String getResourceTwoType();

    /**
     * An overload that takes IRelationship, not an override of Object.equals.
     */
    boolean equals(IRelationship other);
    String toString(int spaces);
}
