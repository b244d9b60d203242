package com.talnetix.os;

import java.util.ArrayList;
import java.util.List;

/**
 * The ISDN cards found by the CardScan program, in the order it listed them.
 */
public class CardScanProcessObject extends ProcessObject
{
    /**
     * One card; the codes are those of CardScanParser: card type 0 unknown, 1 ZAP, 2 VPB; span
     * type 0 unknown, 10 PRI, 11 BRI.
     */
    public static class Card
    {
        public int cardType;
        public int spanType;
        public int spanCnt;
        public String pciBusId;

        public Card(int cardType, int spanType, int spanCnt, String pciBusId)
        {
            this.cardType = cardType;
            this.spanType = spanType;
            this.spanCnt = spanCnt;
            this.pciBusId = pciBusId;
        }
    }

    private List cards = new ArrayList();

    public CardScanProcessObject()
    {
    }

    public void addCard(int cardType, int spanType, int spanCnt, String pciBusId)
    {
        cards.add(new Card(cardType, spanType, spanCnt, pciBusId));
    }

    /**
     * @return the card, or null when the index is past the last card
     */
    public Card getCard(int index)
    {
        if (index < 0 || index >= cards.size())
        {
            return null;
        }
        return (Card) cards.get(index);
    }

    public int getCardCount()
    {
        return cards.size();
    }
}
