package bralazo.sequencefilter;

/**
 *  filtering objects, which will be displayed or deleted.<br>
 */
public interface IObjectFilter extends ISequenceFilter
{     
}
