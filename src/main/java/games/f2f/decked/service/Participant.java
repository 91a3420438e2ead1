/*
 * Marker interface that adds nothing to PlayerContract; implementers follow that contract
 * unchanged.
 */
package games.f2f.decked.service;

public interface Participant extends PlayerContract {}
