/*
 * Static tables for the exercise screens: body-part keys, body and level drawable ids, level names
 * and video addresses. Everything is reached through public static fields, and nothing here
 * computes a value. Each table's meaning comes from its position in the array, so inserting or
 * removing an entry shifts every later index for any caller that reads by position.
 */
package com.cylalor.thirtydaylib.common;

import com.cylalor.thirtydaylib.R;

/**
 * Only static members are declared here, and no constructor is written, so the class can still be
 * instantiated through the default constructor.
 */
public class ExerciseData {
    /**
     * This field is public and non-final, so any code can change it at run time. It starts as
     * false.
     */
    public static boolean debugMode= false;
    /**
     * There are four lowercase keys. final fixes only the array reference, so any caller can still
     * overwrite an element.
     */
    public static final String[] bodyParts = new String[]{
            "butt",
            "body",
            "abs",
            "arm"
    };

    /**
     * There are four drawable resource ids, resolved through the generated R class at build time.
     */
    public static final int[] bodyIcons = new int[]{
            R.drawable.td_ic_body,
            R.drawable.td_ic_abs,
            R.drawable.td_ic_butt,
            R.drawable.td_ic_arm
    };

    /**
     * There are six drawable ids, the same count as levelNames, so one index from 0 to 5 is valid
     * in both arrays.
     */
    public static final int[] levelIcons = new int[]{
            R.drawable.td_ic_level_1,
            R.drawable.td_ic_level_2,
            R.drawable.td_ic_level_4,
            R.drawable.td_ic_level_5,
            R.drawable.td_ic_level_7,
            R.drawable.td_ic_level_8
    };

    /**
     * There are six names, made of two rounds of beginner, intermediate and advanced with the
     * suffixes 1 and 2.
     */
    public static final String[] levelNames = new String[]{
            "beginner1",
            "intermediate1",
            "advanced1",
            "beginner2",
            "intermediate2",
            "advanced2"
    };

    /**
     * There are 70 entries, so valid indexes run from 0 to 69. Index 0 holds an empty string
     * rather than an address. Some positions share an address, sometimes next to each other, and
     * two entries use the m.youtube.com host. The trailing comma after the last entry is legal in
     * a Java array initializer and adds no element.
     */
    public static final String[] videoUrls = new String[]{
            "",
            "https://www.youtube.com/watch?v=l4kQd9eWclE",
            "https://www.youtube.com/watch?v=jDwoBqPH0jk",
            "https://www.youtube.com/watch?v=pSHjTRCQxIw",
            "https://www.youtube.com/watch?v=hyv14e2QDq0",
            "https://www.youtube.com/watch?v=NXr4Fw8q60o",
            "https://www.youtube.com/watch?v=3fDjzzfovZE",
            "https://www.youtube.com/watch?v=mZfZcCTQVDw",
            "https://www.youtube.com/watch?v=1we3bh9uhqY",
            "https://www.youtube.com/watch?v=Aa6zdmje-c4",
            "https://www.youtube.com/watch?v=zL0YEtJulBs",
            "https://www.youtube.com/watch?v=NCStg202rLU",
            "https://www.youtube.com/watch?v=DyeZM-_VnRc",
            "https://www.youtube.com/watch?v=mK_VURuFYyQ",
            "https://www.youtube.com/watch?v=nYJNZwm1tPY",
            "https://www.youtube.com/watch?v=yDSMdd8hiFg",
            "https://www.youtube.com/watch?v=tE_CXIZvpF8",
            "https://www.youtube.com/watch?v=a6YHbXD2XlU",
            "https://www.youtube.com/watch?v=tKjcgfu44sI",
            "https://www.youtube.com/watch?v=ay-MtjfYtwo",
            "https://www.youtube.com/watch?v=Eh00_rniF8E",
            "https://www.youtube.com/watch?v=xDpB8pWEjhk",
            "https://www.youtube.com/watch?v=zCG7YcjggVo",
            "https://www.youtube.com/watch?v=iu3VptPuikY",
            "https://www.youtube.com/watch?v=Z2n58m2i4jg",
            "https://www.youtube.com/watch?v=B78GwfC-87Y",
            "https://www.youtube.com/watch?v=JZQA08SlJnM",
            "https://www.youtube.com/watch?v=MUKzbODTURg",
            "https://www.youtube.com/watch?v=Z0bRiVhnO8Q",
            "https://www.youtube.com/watch?v=NXr4Fw8q60o",
            "https://www.youtube.com/watch?v=J0DnG1_S92I",
            "https://www.youtube.com/watch?v=2V5NipAulKY",
            "https://www.youtube.com/watch?v=2V5NipAulKY",
            "https://www.youtube.com/watch?v=kMFv3Alg-Gc",
            "https://www.youtube.com/watch?v=eoTbWLUFqRg",
            "https://www.youtube.com/watch?v=NXr4Fw8q60o",
            "https://www.youtube.com/watch?v=M5MKJ4T4e2k",
            "https://m.youtube.com/watch?v=iJsqhnRvAVE",
            "https://m.youtube.com/watch?v=iJsqhnRvAVE",
            "https://www.youtube.com/watch?v=SKPab2YC8BE",
            "https://www.youtube.com/watch?v=gijGpRSA9FI",
            "https://www.youtube.com/watch?v=kvV6Mfchga4",
            "https://www.youtube.com/watch?v=0CZLos-i1PM",
            "https://www.youtube.com/watch?v=0_bTYQCxgMg",
            "https://www.youtube.com/watch?v=0_bTYQCxgMg",
            "https://www.youtube.com/watch?v=DYONORexgpY",
            "https://www.youtube.com/watch?v=nBLy1IGtSJ8",
            "https://www.youtube.com/watch?v=SJ1Xuz9D-ZQ",
            "https://www.youtube.com/watch?v=NCStg202rLU",
            "https://www.youtube.com/watch?v=SJ1Xuz9D-ZQ",
            "https://www.youtube.com/watch?v=La3xYT8MGks",
            "https://www.youtube.com/watch?v=La3xYT8MGks",
            "https://www.youtube.com/watch?v=yxNSqAS4sm4",
            "https://www.youtube.com/watch?v=zUT-V36Il-s",
            "https://www.youtube.com/watch?v=Ay0fhfp-k7Q",
            "https://www.youtube.com/watch?v=hdiRghh0BTg",
            "https://www.youtube.com/watch?v=QWgISh-t4W0",
            "https://www.youtube.com/watch?v=45YVKSQN88E",
            "https://www.youtube.com/watch?v=jgh6sGwtTwk",
            "https://www.youtube.com/watch?v=E5pYxyAYGz0",
            "https://www.youtube.com/watch?v=CYWmz3Zxr8s",
            "https://www.youtube.com/watch?v=6KPD7Mr7Yjk",
            "https://www.youtube.com/watch?v=Gw2DNZcXgXM",
            "https://www.youtube.com/watch?v=s3Mppxwx1o8",
            "https://www.youtube.com/watch?v=eG0kbjDAM68",
            "https://www.youtube.com/watch?v=gNywcYw-YSM",
            "https://www.youtube.com/watch?v=YI4WVmBiqvE",
            "https://www.youtube.com/watch?v=a00N2M7I1_o",
            "https://www.youtube.com/watch?v=ztpXZm7Dv80",
            "https://www.youtube.com/watch?v=3K8T3JSA2H8",
    };
}
