/*
 * Public value type pairing a feature id with a verified flag. Equality and hashing use both
 * fields.
 */
package com.ralvalor.sdk.accountkit;

import java.util.Objects;

public final class Feature {

    public final String featureId;
    public final boolean verified;

    public Feature(String featureId, boolean verified) {
        this.featureId = featureId;
        this.verified = verified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Feature feature = (Feature) o;

        // A null featureId on this object throws NullPointerException here.
        return this.verified == feature.verified && featureId.equals(feature.featureId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal features hash alike.
        return Objects.hash(featureId, verified);
    }
}
