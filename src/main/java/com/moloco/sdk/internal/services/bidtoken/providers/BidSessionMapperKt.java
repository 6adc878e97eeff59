/*
 * Maps a bid session to a BidSessionToken by copying its session id, auction sequence and session
 * token id; toBidToken simply delegates to buildBidToken.
 */
package com.moloco.sdk.internal.services.bidtoken.providers;

public final class BidSessionMapperKt {
    public static final BidSessionToken toBidToken(com.moloco.sdk.internal.bidsession.BidSession bidSession) {
        return buildBidToken(bidSession);
    }


    public static final BidSessionToken buildBidToken(com.moloco.sdk.internal.bidsession.BidSession bidSession) {
        return new BidSessionToken(bidSession.getSessionId(), bidSession.getAuctionSequence(), bidSession.getSessionTokenId());
    }
}
