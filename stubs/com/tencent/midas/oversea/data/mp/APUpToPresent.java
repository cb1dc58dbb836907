package com.tencent.midas.oversea.data.mp;

/** Stand-in for Midas' up-to-present promotion (a bonus for a charge from a number of points up): a rule of rank items. */
public class APUpToPresent extends APRule {
    /**
     * The highest rank the points reach in each item, merged into one: sends added, texts joined, goods
     * copied; null when no rank is reached. The rule set and type have no further rules here.
     */
    public APMPRankItemV3 mergeItem(int point, String ruleSetID, int tp) {
        APMPRankItemV3 merged = null;
        for (APRuleItem item : mAPRuleItems) {
            APMPRankItemV3 best = null;
            for (APMPRankItemV3 rank : item.ranks) {
                if (rank.point <= point && (best == null || rank.point > best.point)) {
                    best = rank;
                }
            }
            if (best == null) {
                continue;
            }
            if (merged == null) {
                merged = new APMPRankItemV3();
                merged.mType = best.mType;
            }
            merged.send += best.send;
            merged.sendExt += best.sendExt;
            for (APMPGoodsItem goods : best.sendGoodsList) {
                APMPGoodsItem copy = new APMPGoodsItem();
                copy.name = goods.name;
                copy.num = goods.num;
                merged.sendGoodsList.add(copy);
            }
        }
        return merged;
    }
}
