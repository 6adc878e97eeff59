/*
 * Request body whose single flag Gson serializes under the JSON key accept_terms.
 */
package com.ralvalor.sdk.accountkit;

import com.google.gson.annotations.SerializedName;

class UpdateTermsAcceptanceBody {

    @SerializedName("accept_terms")
    private boolean acceptTerms;

    UpdateTermsAcceptanceBody(boolean acceptTerms) {
        this.acceptTerms = acceptTerms;
    }

}
