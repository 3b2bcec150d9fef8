/*
 * Builds the error used when a card-binding 3-D Secure redirect response is unusable. The shared
 * factory turns the response's status and description into the message text. It also passes the
 * response status where the constructor takes request_id, and the constructor forwards that with a
 * null third argument to the base error.
 */
package com.yandex.xplat.payment.sdk;

import diehard.RedirectDiehardResponse;

public class CardBindingServiceError extends ExternalConvertibleError {
    public final static CardBindingServiceError.Factory factory = new CardBindingServiceError.Factory();
    
    public static final class Factory {
        /**
         * A missing description is written as the text null, so status "fail" with no description
         * gives <DiehardResponse: status - fail, desc - null>.
         */
        public final String describeResponse(DiehardResponse response) {
            String status = response.getStatus();
            String statusDesc = response.getStatusDesc();
            return "<DiehardResponse: status - " + status + ", desc - " + (statusDesc == null ? "null" : statusDesc) + ">";
        }
        
        public final CardBindingServiceError createFromResponse(RedirectDiehardResponse response) {
            
            // The message quotes the redirect URL as received, so a null URL shows up as "null"
            // inside the quotes.
            return new CardBindingServiceError(
                ExternalErrorKind.fail_3ds,
                ExternalErrorTrigger.diehard,
                response.getStatus(),

                "Invalid redirectUrl \"" + response.getRedirectUrl() + "\" in response: " + factory.describeResponse(response)
            );
        }
        
    }
    
    public CardBindingServiceError(ExternalErrorKind kind, ExternalErrorTrigger trigger, String request_id, String message) {
        super( kind, trigger, null, request_id, message);
    }
    
}
