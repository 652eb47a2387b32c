/*
 * Contract for a mutable tree node with a parent link, an ordered child list, nullable key and
 * value, and traversals to all ancestors and to the whole subtree.
 */
package de.mitalio.utils.cache.tree;

import java.util.List;

import javax.annotation.Nullable;

public interface Node<KEY, VALUE> {
	
	public void setParent(@Nullable Node<KEY, VALUE> parent);

	public boolean hasParent();	
	
	@Nullable
	public Node<KEY, VALUE> getParent();
	
	public void clearChilds();
	
	public void removeChild(Node<KEY, VALUE> child);	

	public void addChild(Node<KEY, VALUE> child);
	
	@Nullable
	public Node<KEY, VALUE> findChild(KEY key);
	
	/**
	 * In NodeImpl, this merges into an existing child with an equal key rather than adding
	 * another.
	 */
	public void updateChild(Node<KEY, VALUE> child);
	
	public List<Node<KEY, VALUE>> getChilds();
	
	@Nullable
	public KEY getKey();
	
	public void setKey(@Nullable KEY key);
	
	@Nullable
	public VALUE getValue();
	
	public void setValue(@Nullable VALUE value);
	
	public Iterable<Node<KEY, VALUE>> getParentNodes();
	
	public Iterable<Node<KEY, VALUE>> getSubtreeNodes();	
}
