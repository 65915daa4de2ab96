package bralazo.sequencefilter;

/**
 * this interface only to be supervision of some filters
 *
 */
public interface ISequenceFilter
{
}
