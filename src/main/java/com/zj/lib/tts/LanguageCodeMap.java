/*
 * Converts ISO 639-2 three-letter language codes to two-letter codes through a fixed map that is
 * filled once, when the class loads. Lookup is exact and case-sensitive on lowercase keys, so
 * callers lowercase first, as VoiceManager does. Any unlisted code, including a two-letter one,
 * yields null.
 */
package com.zj.lib.tts;

import java.util.HashMap;
import java.util.Map;

class LanguageCodeMap {
    /**
     * Written only by the static block and never changed afterwards, so lookups need no further
     * setup.
     */
    private static final Map<String, String> codeMap;

    static {
        Map<String, String> m;
        m = new HashMap<String, String>();

        // ISO 639-2 three-letter to two-letter language codes
        m.put("aar", "aa");
        m.put("abk", "ab");
        m.put("ave", "ae");
        m.put("afr", "af");
        m.put("aka", "ak");
        m.put("amh", "am");
        m.put("arg", "an");
        m.put("ara", "ar");
        m.put("asm", "as");
        m.put("ava", "av");
        m.put("aym", "ay");
        m.put("aze", "az");
        m.put("bak", "ba");
        m.put("bel", "be");
        m.put("bul", "bg");
        m.put("bih", "bh");
        m.put("bis", "bi");
        m.put("bam", "bm");
        m.put("ben", "bn");
        // Where ISO 639-2 has both a bibliographic and a terminology code, both are keys for the
        // same result: tib and bod both give bo here, and later ger and deu both give de.
        m.put("tib", "bo");
        m.put("bod", "bo");
        m.put("bre", "br");
        m.put("bos", "bs");
        m.put("cat", "ca");
        m.put("che", "ce");
        m.put("cha", "ch");
        m.put("cos", "co");
        m.put("cre", "cr");
        m.put("cze", "cs");
        m.put("ces", "cs");
        m.put("chu", "cu");
        m.put("chv", "cv");
        m.put("wel", "cy");
        m.put("cym", "cy");
        m.put("dan", "da");
        m.put("ger", "de");
        m.put("deu", "de");
        m.put("div", "dv");
        m.put("dzo", "dz");
        m.put("ewe", "ee");
        m.put("gre", "el");
        m.put("ell", "el");
        m.put("eng", "en");
        m.put("epo", "eo");
        m.put("spa", "es");
        m.put("est", "et");
        m.put("baq", "eu");
        m.put("eus", "eu");
        m.put("per", "fa");
        m.put("fas", "fa");
        m.put("ful", "ff");
        m.put("fin", "fi");
        m.put("fij", "fj");
        m.put("fao", "fo");
        m.put("fre", "fr");
        m.put("fra", "fr");
        m.put("fry", "fy");
        m.put("gle", "ga");
        m.put("gla", "gd");
        m.put("glg", "gl");
        m.put("grn", "gn");
        m.put("guj", "gu");
        m.put("glv", "gv");
        m.put("hau", "ha");
        // Hebrew maps to the older two-letter code iw, which java.util.Locale has traditionally
        // used, rather than he.
        m.put("heb", "iw");
        m.put("hin", "hi");
        m.put("hmo", "ho");
        m.put("hrv", "hr");
        m.put("hat", "ht");
        m.put("hat", "ht");
        m.put("hun", "hu");
        m.put("arm", "hy");
        m.put("hye", "hy");
        m.put("her", "hz");
        m.put("ina", "ia");
        // Likewise, Indonesian yields the older code in rather than id.
        m.put("ind", "in");
        m.put("ile", "ie");
        m.put("ibo", "ig");
        m.put("iii", "ii");
        m.put("ipk", "ik");
        m.put("ido", "io");
        m.put("ice", "is");
        m.put("isl", "is");
        m.put("ita", "it");
        m.put("iku", "iu");
        m.put("jpn", "ja");
        m.put("jav", "jv");
        m.put("geo", "ka");
        m.put("kat", "ka");
        m.put("kon", "kg");
        m.put("kik", "ki");
        m.put("kua", "kj");
        m.put("kaz", "kk");
        m.put("kal", "kl");
        m.put("khm", "km");
        m.put("kan", "kn");
        m.put("kor", "ko");
        m.put("kau", "kr");
        m.put("kas", "ks");
        m.put("kur", "ku");
        m.put("kom", "kv");
        m.put("cor", "kw");
        m.put("kir", "ky");
        m.put("kir", "ky");
        m.put("lat", "la");
        m.put("ltz", "lb");
        m.put("ltz", "lb");
        m.put("lug", "lg");
        m.put("lim", "li");
        m.put("lin", "ln");
        m.put("lao", "lo");
        m.put("lit", "lt");
        m.put("lub", "lu");
        m.put("lav", "lv");
        m.put("mlg", "mg");
        m.put("mah", "mh");
        m.put("mao", "mi");
        m.put("mri", "mi");
        m.put("mac", "mk");
        m.put("mkd", "mk");
        m.put("mal", "ml");
        m.put("mon", "mn");
        m.put("mar", "mr");
        m.put("may", "ms");
        m.put("msa", "ms");
        m.put("mlt", "mt");
        m.put("bur", "my");
        m.put("mya", "my");
        m.put("nau", "na");
        // nob, nno and nor keep separate results nb, nn and no instead of folding into one.
        m.put("nob", "nb");
        m.put("nde", "nd");
        m.put("nep", "ne");
        m.put("ndo", "ng");
        m.put("dut", "nl");
        m.put("nld", "nl");
        m.put("nno", "nn");
        m.put("nor", "no");
        m.put("nbl", "nr");
        m.put("nav", "nv");
        m.put("nya", "ny");
        m.put("oci", "oc");
        m.put("oji", "oj");
        m.put("orm", "om");
        m.put("ori", "or");
        m.put("oss", "os");
        m.put("pan", "pa");
        m.put("pli", "pi");
        m.put("pol", "pl");
        m.put("pus", "ps");
        m.put("por", "pt");
        m.put("que", "qu");
        m.put("roh", "rm");
        m.put("run", "rn");
        m.put("rum", "ro");
        m.put("ron", "ro");
        m.put("rus", "ru");
        m.put("kin", "rw");
        m.put("san", "sa");
        m.put("srd", "sc");
        m.put("snd", "sd");
        m.put("sme", "se");
        m.put("sag", "sg");
        m.put("sin", "si");
        m.put("sin", "si");
        m.put("slo", "sk");
        m.put("slk", "sk");
        m.put("slv", "sl");
        m.put("smo", "sm");
        m.put("sna", "sn");
        m.put("som", "so");
        m.put("alb", "sq");
        m.put("sqi", "sq");
        m.put("srp", "sr");
        m.put("ssw", "ss");
        m.put("sot", "st");
        m.put("sun", "su");
        m.put("swe", "sv");
        m.put("swa", "sw");
        m.put("tam", "ta");
        m.put("tel", "te");
        m.put("tgk", "tg");
        m.put("tha", "th");
        m.put("tir", "ti");
        m.put("tuk", "tk");
        m.put("tgl", "tl");
        m.put("tsn", "tn");
        m.put("ton", "to");
        m.put("tur", "tr");
        m.put("tso", "ts");
        m.put("tat", "tt");
        m.put("twi", "tw");
        m.put("tah", "ty");
        m.put("uig", "ug");
        m.put("uig", "ug");
        m.put("ukr", "uk");
        m.put("urd", "ur");
        m.put("uzb", "uz");
        m.put("ven", "ve");
        m.put("vie", "vi");
        m.put("vol", "vo");
        m.put("wln", "wa");
        m.put("wol", "wo");
        m.put("xho", "xh");
        m.put("yid", "yi");
        m.put("yor", "yo");
        m.put("zha", "za");
        // chi and zho both give zh; the table has no script or regional entries, so the result is
        // only ever a bare language code.
        m.put("chi", "zh");
        m.put("zho", "zh");
        m.put("zul", "zu");

        // Assigned in one step after all puts, so the final field only ever holds the filled map.
        codeMap = m;
    }

    /**
     * Example: "eng" gives "en" and "fre" gives "fr", while "ENG", "en" or a null argument give
     * null, because HashMap allows a null-key lookup and none is stored.
     */
    public static String toTwoLetterCode(String str){
        // No stored value is null, so containsKey followed by get gives the same answer that get
        // alone would.
        if(codeMap.containsKey(str)){
            return codeMap.get(str);
        }

        return null;
    }
}
