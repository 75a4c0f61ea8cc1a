package no.dravivio.common.feature;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Features keyed by their key, in the order they were added.
 */
public class FeatureList extends LinkedHashMap<String, Feature> {

    /**
     * Adds the feature, replacing one with the same key.
     */
    public void add(Feature feature) {
        // A replaced key keeps its first position in the order.
        put(feature.getKey(), feature);
    }

    public void addAll(Collection<Feature> features) {
        for (Feature feature : features) {
            add(feature);
        }
    }

    public Feature getFeature(String key) {
        return get(key);
    }

    /**
     * @return a new list of the enabled features
     */
    public FeatureList getEnabled() {
        FeatureList result = new FeatureList();
        for (Feature feature : values()) {
            if (feature.isEnabled()) {
                // The same Feature objects are shared, so changing one through the result changes
                // it here.
                result.add(feature);
            }
        }
        return result;
    }
}
