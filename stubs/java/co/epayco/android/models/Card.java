// Stand-in for the Epayco SDK card (card payment service): a plain bean, also sent as a JSON body by the app; for runs and tests.
package co.epayco.android.models;

public class Card {
    private String number;
    private String month;
    private String year;
    private String cvc;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCvc() {
        return cvc;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }
}
