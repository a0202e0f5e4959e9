// Stand-in for the AppNexus (Xandr) ad SDK, which no registry here serves: an ad service, so a
// plain stand-in with no network that holds what is set and answers on the main looper.
// A response made from the request alone: no auction is run, so what only a server would give
// (creative, auction, buyer, network, price) is empty.
package com.appnexus.opensdk;

public class ANAdResponseInfo {
  private final String tagId;
  private final AdType adType;
  private final ANDSAResponseInfo dsaResponse;

  ANAdResponseInfo(String tagId, AdType adType, ANDSAResponseInfo dsaResponse) {
    this.tagId = tagId;
    this.adType = adType;
    this.dsaResponse = dsaResponse;
  }

  public String getTagId() {
    return tagId;
  }

  public AdType getAdType() {
    return adType;
  }

  public ANDSAResponseInfo getDSAResponse() {
    return dsaResponse;
  }

  public String getCreativeId() {
    return null;
  }

  public String getAuctionId() {
    return null;
  }

  public String getContentSource() {
    return null;
  }

  public String getNetworkName() {
    return null;
  }

  public int getBuyMemberId() {
    return 0;
  }

  public double getCpm() {
    return 0;
  }

  public double getCpmPublisherCurrency() {
    return 0;
  }

  public String getPublisherCurrencyCode() {
    return null;
  }
}
