/*
 * Checks ObjectFieldMapper.toMap. It flattens fields into a map with dotted keys for nested
 * objects, stops when a reference loops back to an object it has already visited, and includes
 * fields declared in superclasses.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ObjectFieldMapperTest {
    static class Node {
        String name;
        Node parent;

        Node(String name, Node parent) {
            this.name = name;
            this.parent = parent;
        }
    }

    static class Child extends Node {
        int age = 3;

        Child(String name) {
            super(name, null);
        }
    }

    @Test
    public void cyclesEndAndInheritedFieldsAreMapped() {
        Node a = new Node("a", null);
        a.parent = new Node("b", a);
        Map<String, Object> cycle = new HashMap<>();
        cycle.put("name", "a");
        // a.parent is b, and b's parent is a again; that back-reference adds no parent.parent key.
        cycle.put("parent.name", "b");
        assertEquals(cycle, ObjectFieldMapper.toMap(a));

        Map<String, Object> child = new HashMap<>();
        child.put("age", 3);
        child.put("name", "c");
        // A null reference is kept as a key with a null value rather than being left out.
        child.put("parent", null);
        assertEquals(child, ObjectFieldMapper.toMap(new Child("c")));
    }
}
