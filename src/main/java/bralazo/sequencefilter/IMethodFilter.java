/*
 * Method filters classify a sequence with one of three codes, where NOT_FILTERING means the
 * sequence did not match the filter.
 */
package bralazo.sequencefilter;

import bralazo.sequencer.Sequence;

public interface IMethodFilter extends ISequenceFilter
{
    public static final int NOT_FILTERING = 0;
    public static final int FILTER_ALL = 1;
    public static final int FILTER_ONLY = 2;
    
    /**
     *
     * @param sequence
     * @return NOT_FILTERING, FILTER_ALL または FILTER_ONLY
     */
    public int filter(Sequence sequence); 
}
