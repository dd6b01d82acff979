/*
 * Builds a tree of values in which every node made from one root shares a single map from value to
 * node, so findNode and addEdge called on any node reach the whole tree. rootOf creates that map,
 * the private constructor registers each new node in it, and newNode passes the same map to every
 * child or parent it creates.
 */
package com.elrorio.util.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TreeNode<T> {

    private final T value;
    private TreeNode<T> parent;
    private final List<TreeNode<T>> children;
    /**
     * Shared by all nodes of one tree. A repeated value replaces the earlier entry, so a lookup
     * finds the node created last for that value.
     */
    private final Map<T, TreeNode<T>> index;

    public static <T> TreeNode<T> rootOf(T value) {
        return new TreeNode<T>(value, null, new LinkedList<TreeNode<T>>(), new HashMap<T, TreeNode<T>>());
    }

    private TreeNode(T value, TreeNode<T> parent, List<TreeNode<T>> children, Map<T, TreeNode<T>> index) {
        this.value = value;
        this.parent = parent;
        this.children = children;
        this.index = index;
        // Registering here covers roots, children and added parents alike, because every node
        // passes through this constructor.
        this.index.put(this.value, this);
    }

    public T getValue() {
        return value;
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    /**
     * The new node has no parent of its own, but it joins the shared index and lists this node as
     * its only child.
     */
    public TreeNode<T> addParent(T value) {
        TreeNode<T> newParent = newNode(value, null);

        newParent.children.add(this);
        parent = newParent;
        return newParent;
    }

    /**
     * Returns the live list, so changes made through it change this node's children.
     */
    public Collection<TreeNode<T>> getChildren() {
        return children;
    }

    public TreeNode<T> findNode(T value) {
        return index.get(value);
    }

    public TreeNode<T> addChild(T value) {
        TreeNode<T> child = newNode(value, this);

        children.add(child);
        return child;
    }

    /**
     * Example: on root r, addEdge(a, b) with a unknown makes a a child of r and b a child of a. A
     * later addEdge(a, c) finds a in the index and adds c under it.
     */
    public void addEdge(T from, T to) {
        if (index.containsKey(from)) {
            index.get(from).addChild(to);
        } else {
            addChild(from).addChild(to);
        }
    }

    /**
     * Copies the child values in insertion order. An unknown value gives an empty immutable list.
     */
    public Collection<T> childValues(T value) {
        TreeNode<T> node = findNode(value);

        if (node == null) {
            return Collections.emptyList();
        }
        Collection<T> result = new ArrayList<T>(node.children.size());

        for (TreeNode<T> child: node.children) {
            result.add(child.value);
        }
        return result;
    }

    @Override
    public String toString() {
        // The children list's toString calls each child's toString, so the whole subtree is
        // printed recursively.
        return labels[0] + value + labels[1] + children + '}';
    }

    /**
     * Passes this tree's index to the new node, so it can be found from any other node of the
     * tree. The method is protected, so a subclass can supply its own node type.
     */
    protected TreeNode<T> newNode(T value, TreeNode<T> parent) {
        return new TreeNode<T>(value, parent, new LinkedList<TreeNode<T>>(), index);
    }

    private static final String[] labels;

    static {
        // Decodes the stored labels; each part's length precedes it in the packed text.
        String[] local = new String[2];
        java.util.Arrays.fill(local, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 12;
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0: key = 18; break;
                    case 1: key = 121; break;
                    case 2: key = 54; break;
                    case 3: key = 104; break;
                    case 4: key = 121; break;
                    case 5: key = 30; break;
                    default: key = 100; break;
                }
                chars[i] = (char) (chars[i] ^ (104 ^ key));
            }
            local[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        labels = local;
    }
}
