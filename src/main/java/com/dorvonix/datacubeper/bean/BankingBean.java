/*
 * Holds one entry as an Integer pic, a name, a link and up to six message strings. It is
 * Serializable so it can be passed as a whole. Values are set only through the two constructors,
 * since the class has getters but no setters.
 */
package com.dorvonix.datacubeper.bean;

import java.io.Serializable;

public class BankingBean implements Serializable {
    private Integer pic;
    private String name;
    private String messOne;
    private String messTwo;
    private String messThree;
    private String messFour;
    private String messFive;
    private String messSix;
    private String link;

    /**
     * Leaves all six mess fields null, so callers reading them from such an entry get null.
     */
    public BankingBean(Integer pic, String name, String link) {
        this.pic = pic;
        this.name = name;
        this.link = link;
    }

    /**
     * Takes link third, before the six messages, which differs from the field order.
     */
    public BankingBean(Integer pic, String name, String link, String messOne, String messTwo, String messThree, String messFour, String messFive, String messSix) {
        this.pic = pic;
        this.name = name;
        this.link = link;
        this.messOne = messOne;
        this.messTwo = messTwo;
        this.messThree = messThree;
        this.messFour = messFour;
        this.messFive = messFive;
        this.messSix = messSix;
    }

    public Integer getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }


    public String getLink() {
        return link;
    }

    public String getMessOne() {
        return messOne;
    }

    public String getMessTwo() {
        return messTwo;
    }

    public String getMessThree() {
        return messThree;
    }

    public String getMessFour() {
        return messFour;
    }

    public String getMessFive() {
        return messFive;
    }

    public String getMessSix() {
        return messSix;
    }
}
