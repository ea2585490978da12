// Stand-in for the Epayco SDK credentials (card payment service): public and private key, language and test mode; for runs and tests.
package co.epayco.android.models;

public class Authentication {
    private String apiKey;
    private String privateKey;
    private String lang;
    private boolean test;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setTest(boolean test) {
        this.test = test;
    }
}
