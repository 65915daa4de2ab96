/*
 * Object filters first test a call node and then update the map from nodes to their object groups.
 */
package bralazo.sequencefilter;

import bralazo.node.CallNode;

import java.util.Map;

public interface IPreObjectFilter extends ISequenceFilter
{
    /**
     * 
     * @param node
     * @return nodeがこのFilterに適合するか
     */
    public boolean filter(CallNode node);
    public void makeSuitableGroupe(CallNode node, Map filteredGroupes); 
}
