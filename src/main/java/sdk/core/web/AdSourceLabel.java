/*
 * Immutable pairing of an ad source type with a text label, readable both through its public final
 * fields and through the getters.
 */
package sdk.core.web;

public final class AdSourceLabel implements AdListenerResolver {

    public final AdSourceType source;
    public final String label;

    public AdSourceLabel(AdSourceType source, String label) {
        this.source = source;
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public final AdSourceType getSource() {
        return source;
    }

    @Override
    public AdListener2 resolve(AdSession h) {
        return null;
    }
}
