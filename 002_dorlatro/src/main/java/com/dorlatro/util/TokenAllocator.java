/*
 * Counts how many tokens of a fixed pool are issued: acquiring grants as many as remain, up to the
 * request, and releasing hands tokens back.
 */
package com.dorlatro.util;

public class TokenAllocator {
  private int totalTokens;
  private int issuedTokens;

  public TokenAllocator(int totalTokens) {
    this.totalTokens = totalTokens;
    this.issuedTokens = 0;
  }

  public int getTotalTokens() {
    return totalTokens;
  }

  public int getIssuedTokens() {
    return issuedTokens;
  }

  public int acquireTokens(int tokenCnt) {
    int availableCnt = totalTokens - issuedTokens;

    // With 10 total and 8 issued, a request for 5 gets 2 and the pool is then full, so callers
    // must use the returned count.
    if (availableCnt >= tokenCnt) {
      issuedTokens += tokenCnt;
      return tokenCnt;
    }

    issuedTokens += availableCnt;
    return availableCnt;
  }

  public int releaseTokens(int tokenCnt) {
    issuedTokens -= tokenCnt;
    // Releasing more than were issued sets the count to zero, but the requested count is still
    // returned.
    if (issuedTokens < 0) {
      issuedTokens = 0;
    }
    return tokenCnt;
  }

  public int acquireToken() {
    return acquireTokens(1);
  }

  public int releaseToken() {
    return releaseTokens(1);
  }

}
