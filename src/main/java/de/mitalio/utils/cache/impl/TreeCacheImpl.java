/*
 * Caches data per hierarchical reference, an Iterable whose elements are path segments, and
 * mirrors each loaded reference as a path in a tree so that whole branches can be evicted. A Guava
 * LoadingCache drives loading: on a miss its loader publishes an AddedCacheEvent, walks or builds
 * the tree path and asks the DataLoader for the data. The resulting ReferenceData is both the
 * cache value and a tree node's value. When the cache drops an entry, the removal listener clears
 * that shared data and publishes a RemovalCacheEvent. Eviction never removes tree nodes;
 * evictChildren and evictParents locate nodes in the tree and invalidate their references in the
 * cache.
 */
package de.mitalio.utils.cache.impl;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;

import de.mitalio.utils.cache.DataLoader;
import de.mitalio.utils.cache.TreeCache;
import de.mitalio.utils.cache.tree.Node;
import de.mitalio.utils.cache.tree.impl.NodeImpl;
import de.mitalio.utils.io.EventPublishers;
import de.mitalio.utils.io.ListenableEventPublisher;

import java.util.Iterator;

import javax.annotation.Nullable;

public final class TreeCacheImpl<REFERENCE extends Iterable<?>, DATA> implements TreeCache<REFERENCE, DATA> {

	/**
	 * Sentinel with null key and value; every reference path starts below it, and both walks treat
	 * reaching it again as a cycle.
	 */
	private Node<REFERENCE, ReferenceData<REFERENCE, DATA>> root;

	private final LoadingCache<REFERENCE, ReferenceData<REFERENCE, DATA>> cache;
	private final DataLoader<REFERENCE, DATA> dataLoader;
	private final ListenableEventPublisher<AbstractCacheEvent<REFERENCE>> eventPublisher;

	public TreeCacheImpl(DataLoader<REFERENCE, DATA> dataLoader) {
		Preconditions.checkNotNull(dataLoader);
		
		this.root = new NodeImpl<REFERENCE, ReferenceData<REFERENCE, DATA>>(null, null);
		// The cacheLoader and removalListener field initializers run before this constructor body,
		// so both are already set here. recordStats feeds the statistics shown by toString.
		this.cache = CacheBuilder.newBuilder().recordStats().removalListener(removalListener)
			.build(cacheLoader);
		this.dataLoader = dataLoader;
		
		this.eventPublisher = EventPublishers.guavaEventBusEventPublisher();
	}

	private CacheLoader<REFERENCE, ReferenceData<REFERENCE, DATA>> cacheLoader = 
			new CacheLoader<REFERENCE, ReferenceData<REFERENCE, DATA>>() {

		@Override
		public ReferenceData<REFERENCE, DATA> load(REFERENCE key) throws Exception {
			// Published before the tree walk and the data load, so listeners see it even when
			// loading then throws.
			eventPublisher.publish(new AddedCacheEvent<REFERENCE>(key));
			
			return updateTreeReference(key);
		}
	};
	
	private RemovalListener<REFERENCE, ReferenceData<REFERENCE, DATA>> removalListener =
			new RemovalListener<REFERENCE, ReferenceData<REFERENCE, DATA>>() {

		@Override
		public void onRemoval(RemovalNotification<REFERENCE, ReferenceData<REFERENCE, DATA>> notification) {
			ReferenceData<REFERENCE, DATA> currentValue = notification.getValue();
			// Clears the data on the shared ReferenceData, so the tree node keeps its reference
			// but no longer holds the evicted data.
			currentValue.setData(null);
			
			eventPublisher.publish(new RemovalCacheEvent<REFERENCE>(currentValue.getReference()));
		}
	};
	
	@SuppressWarnings("unchecked")
	private ReferenceData<REFERENCE, DATA> updateTreeReference(REFERENCE reference) throws Exception {
		Iterator<?> elementIterator = reference.iterator();
		// Elements are cast unchecked, which erasure makes a no-op; an empty reference throws
		// NoSuchElementException here.
		REFERENCE currentElement = (REFERENCE) elementIterator.next();
		
		Node<REFERENCE, ReferenceData<REFERENCE, DATA>> currentNode = this.root;
		
		do {
			// Last element reached: currentElement becomes the leaf key under currentNode.
			if (!elementIterator.hasNext()) {
				ReferenceData<REFERENCE, DATA> referenceData = 
						new ReferenceData<REFERENCE, DATA>(reference, this.dataLoader.load(reference));
				Node<REFERENCE, ReferenceData<REFERENCE, DATA>> node =
						new NodeImpl<REFERENCE, ReferenceData<REFERENCE, DATA>>(
								currentNode, currentElement, referenceData);

				// updateChild copies this value into the first child with the same key, so that
				// child keeps its existing subtree.
				currentNode.updateChild(node);
				return node.getValue();
			} else {
				Node<REFERENCE, ReferenceData<REFERENCE, DATA>> nextNode = 
						currentNode.findChild(currentElement);
				
				if (nextNode == null) {
					Node<REFERENCE, ReferenceData<REFERENCE, DATA>> node =
							new NodeImpl<REFERENCE, ReferenceData<REFERENCE, DATA>>(
									currentNode, currentElement, null);
					// Advance before descending; hasNext was checked above, so next cannot run out
					// here.
					currentElement = (REFERENCE) elementIterator.next();
					
					currentNode.addChild(node);
					currentNode = node;
				} else {
					currentElement = (REFERENCE) elementIterator.next();
					currentNode = nextNode;
				}
			}
		} while (currentNode != this.root);
		throw new Exception("cycle detected");
	}
	
	@SuppressWarnings("unchecked")
	@Nullable
	private Node<REFERENCE, ReferenceData<REFERENCE, DATA>> findNode(REFERENCE reference) {
		Iterator<?> elementIterator = reference.iterator();
		
		Node<REFERENCE, ReferenceData<REFERENCE, DATA>> currentNode = this.root;
		
		do {
			if (currentNode == null) {
				return null;
			} else if (!elementIterator.hasNext()) {
				return currentNode;
			} else {
				currentNode = currentNode.findChild((REFERENCE) elementIterator.next());
			}
		} while (currentNode != this.root);
		throw new IllegalStateException("cycle detected");
	}
	
	@Override
	public DATA get(REFERENCE reference) throws Exception {
		// A miss runs cacheLoader; Guava wraps checked exceptions from loading in an
		// ExecutionException.
		return this.cache.get(reference).getData();
	}

	@Override
	public void evict(REFERENCE reference) {
		// Fires the removal listener only if the reference is currently cached; the tree node
		// stays in place.
		this.cache.invalidate(reference);		
	}

	@Override
	public void evictChildren(REFERENCE reference) {
		Node<REFERENCE, ReferenceData<REFERENCE, DATA>> found = this.findNode(reference);
		if (found != null) {
			// Every node below found, excluding found itself, in depth-first order.
			Iterable<Node<REFERENCE, ReferenceData<REFERENCE, DATA>>> list = found.getSubtreeNodes();
			for (Node<REFERENCE, ReferenceData<REFERENCE, DATA>> node : list) {
				// Intermediate nodes built during loading have null values and are skipped. Nodes
				// whose data was already evicted still hold a ReferenceData, and invalidating an
				// absent key does nothing.
				if (node.getValue() != null) {
					this.cache.invalidate(node.getValue().getReference());
				}
			}
		}
	}

	@Override
	public void evictParents(REFERENCE reference) {
		Node<REFERENCE, ReferenceData<REFERENCE, DATA>> found = this.findNode(reference);
		if (found != null) {
			Iterable<Node<REFERENCE, ReferenceData<REFERENCE, DATA>>> list = found.getParentNodes();
			for (Node<REFERENCE, ReferenceData<REFERENCE, DATA>> node : list) {
				// getParentNodes ends with the root, which has no reference to invalidate.
				if ((node != this.root) && (node.getValue() != null)) {
					this.cache.invalidate(node.getValue().getReference());
				}
			}
		}
	}

	@Override
	public void evictComplete(REFERENCE reference) {
		// Covers the subtree, the reference itself and its ancestors; each call looks the path up
		// again, and none of them changes the tree's shape.
		this.evictChildren(reference);
		this.evict(reference);
		this.evictParents(reference);
	}

	@Override
	public void registerRemovalListener(de.mitalio.utils.cache.RemovalListener<REFERENCE> removalListener) {
		// The publisher carries both AddedCacheEvent and RemovalCacheEvent instances.
		this.eventPublisher.register(removalListener);		
	}

	@Override
	public void unregisterRemovalListener(de.mitalio.utils.cache.RemovalListener<REFERENCE> removalListener) {
		this.eventPublisher.unregister(removalListener);		
	}	

	@Override
	public void unregisterAllRemovalListeners() {
		this.eventPublisher.unregisterAll();
	}

	@Override
	public final String toString() {
		return MoreObjects.toStringHelper(this)
				.add("statistics", this.cache.stats())
				.toString();
	}
}
