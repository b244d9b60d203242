/*
 * Callbacks around persist, merge and remove, for single entities and for lists. GenericDAO calls
 * the pre hooks before it may start its own transaction and the post hooks only after the
 * operation succeeds.
 */
package com.dorlatro.db;

import java.util.List;

public interface GenericEntityListener<T> {

	public void prePersist(T t);
	
	public void postPersist(T t);
	
	public void prePersist(List<T> tList);
	
	public void postPersist(List<T> tList);
	
	public void preUpdate(T t);
	
	public void postUpdate(T t);
	
	public void preUpdate(List<T> tList);
	
	public void postUpdate(List<T> tList);
	
	public void preRemove(T t);
	
	public void postRemove(T t);
	
	public void preRemove(List<T> tList);
	
	public void postRemove(List<T> tList);

}
