package bralazo.sequencer;

/**
 * マーカーインターフェース
 */
public interface ISequenceElement
{
}
