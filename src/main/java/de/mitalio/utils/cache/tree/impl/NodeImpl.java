/*
 * Tree node backed by a copy-on-write child list, matching children by key equality, with
 * traversals that build immutable lists recursively. addChild and updateChild both set the
 * attached child's parent link to this node.
 */
package de.mitalio.utils.cache.tree.impl;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import de.mitalio.utils.cache.tree.Node;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

public final class NodeImpl<KEY, VALUE> implements Node<KEY, VALUE> {

	@Nullable
	private Node<KEY, VALUE> parent;

	private final List<Node<KEY, VALUE>> children;
	
	@Nullable
	private KEY key;
	@Nullable
	private VALUE value;

	/**
	 * Registers itself as a child of parent via addChild, which also sets this node's parent.
	 * Because parent is dereferenced, a null parent throws NullPointerException; the two-argument
	 * constructor builds a parentless node.
	 */
	public NodeImpl(@Nullable Node<KEY, VALUE> parent, @Nullable KEY key, @Nullable VALUE value) {
		this.parent = parent;
		this.children = Lists.newCopyOnWriteArrayList();
		parent.addChild(this);
		
		this.key = key;
		this.value = value;
	}

	public NodeImpl(@Nullable KEY key, @Nullable VALUE value) {
		this.parent = null;
		this.children = new CopyOnWriteArrayList<Node<KEY, VALUE>>();
		
		this.key = key;
		this.value = value;
	}
	
	
	@Override
	public void setParent(@Nullable Node<KEY, VALUE> parent) {
		this.parent = parent;
	}
	
	@Override
	public boolean hasParent() {
		return (this.parent != null);
	}
	
	@Override
	@Nullable
	public Node<KEY, VALUE> getParent() {
		return this.parent;
	}	
	
	@Override
	public void clearChilds() {
		this.children.clear();
	}	

	@Override
	public void removeChild(Node<KEY, VALUE> child) {
		assert (child != null);
		
		// NodeImpl does not override equals, so for NodeImpl children this matches by identity and
		// removes the first occurrence.
		if (this.children.contains(child)) {
			this.children.remove(child);			
		}
	}

	@Override
	public void addChild(Node<KEY, VALUE> child) {
		assert (child != null);
		
		child.setParent(this);
		this.children.add(child);
	}

	@Override
	@Nullable
	public Node<KEY, VALUE> findChild(KEY key) {
		assert (key != null);
		
		// Linear scan returning the first child whose key equals the given one; iteration works on
		// a snapshot of the copy-on-write list.
		for (Node<KEY, VALUE> current : this.children) { 
			if (current.getKey().equals(key)) {
				return current;
			}
		}
		return null;
	}

	@Override
	public void updateChild(Node<KEY, VALUE> child) {
		assert (child != null);
		
		// Example: if a child keyed c exists, it takes the given child's value and this node as
		// parent, and the given child is not attached. Otherwise the given child is added.
		Node<KEY, VALUE> found = this.findChild(child.getKey());
		if (found != null) {
			found.setValue(child.getValue());
			found.setParent(this);
		} else {
			child.setParent(this);
			this.addChild(child);
		}
	}
	
	@Override
	public List<Node<KEY, VALUE>> getChilds() {
		return this.children;
	}	
	
	@Override
	@Nullable
	public KEY getKey() {
		return this.key;
	}
	
	@Override
	public void setKey(KEY key) {
		// Asserts run only with assertions enabled, so by default a null key is stored.
		assert (key != null);
		this.key = key;
	}
	
	@Override
	@Nullable
	public VALUE getValue() {
		return this.value;
	}
	
	@Override
	public void setValue(@Nullable VALUE value) {
		this.value = value;
	}

	@Override
	public Iterable<Node<KEY, VALUE>> getParentNodes() {
		// Recursive walk upward. For a node under b, under a, under the root, this yields b, a,
		// root, nearest ancestor first.
		ImmutableList.Builder<Node<KEY, VALUE>> resultBuilder = ImmutableList.builder();
		if (this.parent != null) {
			resultBuilder.add(parent);
			resultBuilder.addAll(parent.getParentNodes());	
		}
		return resultBuilder.build();
	}
	
	@Override
	public Iterable<Node<KEY, VALUE>> getSubtreeNodes() {		
		ImmutableList.Builder<Node<KEY, VALUE>> resultBuilder = ImmutableList.builder();
		
		// Pre-order depth-first: each child is followed by its own subtree, and this node is
		// excluded. For a root with children a (which has child x) and b, the result is a, x, b.
		for (Node<KEY, VALUE> node : this.children) {
			resultBuilder.add(node);
			resultBuilder.addAll(node.getSubtreeNodes());
		}
		
		return resultBuilder.build();
	}	
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("key", this.key)
				.add("value", this.value)
				.toString();
	}
}
