// Stand-in for the outside org.renvivel.dfs library (not available): an item whose classification an
// AssociationHandler fills in.
package org.renvivel.dfs.services.data;

public interface AssociationNode {
}
