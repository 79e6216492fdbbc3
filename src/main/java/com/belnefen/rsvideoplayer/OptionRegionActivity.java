/*
 * Lets the user pick one region from a group of radio buttons and keeps that choice as a pair: an
 * integer index and a two-letter country code. On creation it reads the stored index from the
 * store, checks the matching button and sets the static code. Indexes 0 to 88 map one to one onto
 * the buttons in the order the fields are declared, and any other index falls back to the US
 * entry. When the user presses back, and again whenever the activity stops, it maps the checked
 * button id back to an index and code and writes both to the store. If the connection checker
 * reports a connection, it then empties PopularFragment's list and reloads it from page one.
 */
package com.belnefen.rsvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belnefen.rsvideoplayer.fragment.PopularFragment;
import com.belnefen.rsvideoplayer.preferences.ConnectionChecker;
import com.belnefen.rsvideoplayer.preferences.AppPrefs;

/**
 * Holds one field per radio button so that each branch can check or compare a specific button.
 * Every one of these ids must exist in activity_optionregion, because findViewById returns null
 * for a missing id and the first call on that field would then throw.
 */
public class OptionRegionActivity extends Activity {
    //Values for application
    //Context
    Context appContext;
    /**
     * Always the same object as this. It is kept as a field so it can be handed to
     * ConnectionChecker, while the store writes receive appContext instead.
     */
    Activity activity;
    //private
    private int regionIndex;

    //public
    public AppPrefs regionStore;
    //RadioButtons
    RadioButton algeriaRadio;
    /**
     * A button's place in this list, counting algeriaRadio as 0 and this field as 1, is the index
     * saved in the store. Inserting a field shifts every later index, so the onCreate,
     * onBackPressed and onStop chains would all need the same shift.
     */
    RadioButton argentinaRadio;
    RadioButton australiaRadio;
    RadioButton austriaRadio;
    RadioButton azerbaijanRadio;
    RadioButton bahrainRadio;
    RadioButton belarusRadio;
    RadioButton belgiumRadio;
    RadioButton bosniaHerzegovinaRadio;
    RadioButton brazilRadio;
    RadioButton bulgariaRadio;
    RadioButton canadaRadio;
    RadioButton chileRadio;
    RadioButton colombiaRadio;
    RadioButton croatiaRadio;
    RadioButton czechRepublicRadio;
    RadioButton denmarkRadio;
    RadioButton egyptRadio;
    RadioButton estoniaRadio;
    RadioButton finlandRadio;
    RadioButton franceRadio;
    RadioButton georgiaRadio;
    RadioButton germanyRadio;
    RadioButton ghanaRadio;
    RadioButton greeceRadio;
    RadioButton hongKongRadio;
    RadioButton hungaryRadio;
    RadioButton icelandRadio;
    RadioButton indiaRadio;
    RadioButton indonesiaRadio;
    RadioButton iraqRadio;
    RadioButton irelandRadio;
    RadioButton israelRadio;
    RadioButton italyRadio;
    RadioButton japanRadio;
    RadioButton jordanRadio;
    RadioButton kazakhstanRadio;
    RadioButton kenyaRadio;
    RadioButton koreaRadio;
    RadioButton kuwaitRadio;
    RadioButton latviaRadio;
    RadioButton lebanonRadio;
    RadioButton libyaRadio;
    RadioButton lithuaniaRadio;
    RadioButton luxembourgRadio;
    RadioButton macedoniaRadio;
    RadioButton malaysiaRadio;
    RadioButton mexicoRadio;
    RadioButton montenegroRadio;
    RadioButton moroccoRadio;
    RadioButton nepalRadio;
    RadioButton netherlandsRadio;
    RadioButton newZealandRadio;
    RadioButton nigeriaRadio;
    RadioButton norwayRadio;
    RadioButton omanRadio;
    RadioButton pakistanRadio;
    RadioButton peruRadio;
    RadioButton philippinesRadio;
    RadioButton polandRadio;
    RadioButton portugalRadio;
    RadioButton puertoRicoRadio;
    RadioButton qatarRadio;
    RadioButton romaniaRadio;
    RadioButton russiaRadio;
    RadioButton saudiArabiaRadio;
    RadioButton senegalRadio;
    RadioButton serbiaRadio;
    RadioButton singaporeRadio;
    RadioButton slovakiaRadio;
    RadioButton sloveniaRadio;
    RadioButton southAfricaRadio;
    RadioButton spainRadio;
    RadioButton sriLankaRadio;
    RadioButton swedenRadio;
    RadioButton switzerlandRadio;
    RadioButton taiwanRadio;
    RadioButton tanzaniaRadio;
    RadioButton thailandRadio;
    RadioButton tunisiaRadio;
    RadioButton turkeyRadio;
    RadioButton ugandaRadio;
    RadioButton ukraineRadio;
    RadioButton unitedArabEmiratesRadio;
    /**
     * Index 84. Its code is GB rather than the letters in the field name, because the code follows
     * the two-letter country list and not the name.
     */
    RadioButton ukRadio;
    /**
     * Index 85, code US. This button is also the one onCreate checks when the stored index is
     * outside the valid range.
     */
    RadioButton usRadio;
    RadioButton vietnamRadio;
    RadioButton yemenRadio;
    /**
     * Last entry, index 88. The valid stored range is therefore 0 to 88, which is 89 values and
     * one per field above.
     */
    RadioButton zimbabweRadio;

    /**
     * Static, so one value is shared by every instance of this activity and outlives any single
     * one. onCreate always sets it, and the two save paths overwrite it only when a checked button
     * matches. Its value at save time is what setYoutubeRegionCode receives.
     */
    static String regionCode;

    /**
     * The group, not the individual fields, reports which button is selected when the screen is
     * left. Only getCheckedRadioButtonId is read from it.
     */
    RadioGroup regionGroup;

    /**
     * Built from this activity in onCreate. Its isConnected result decides whether leaving the
     * screen reloads the popular list.
     */
    ConnectionChecker refreshChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, because lookups before the layout is set
        // return null and the setChecked calls would then throw.
        setContentView(R.layout.activity_optionregion);

        //context & refresh checker
        appContext = getApplicationContext();
        activity = this;
        // Created once per onCreate. It is only consulted in onBackPressed and onStop.
        refreshChecker = new ConnectionChecker(activity);

        //ui element declarations
        regionGroup = findViewById(R.id.radioGroupRegion);
        // Each of these ids must belong to a RadioButton inside radioGroupRegion. Because they
        // share the group, checking one in onCreate unchecks the others, and
        // getCheckedRadioButtonId later returns exactly one of these ids.
        algeriaRadio = findViewById(R.id.kJRegionCodeAlgeria);
        argentinaRadio = findViewById(R.id.kJRegionCodeArgentina);
        australiaRadio = findViewById(R.id.kJRegionCodeAustralia);
        austriaRadio = findViewById(R.id.kJRegionCodeAustria);
        azerbaijanRadio = findViewById(R.id.kJRegionCodeAzerbaijan);
        bahrainRadio = findViewById(R.id.kJRegionCodeBahrain);
        belarusRadio = findViewById(R.id.kJRegionCodeBelarus);
        belgiumRadio = findViewById(R.id.kJRegionCodeBelgium);
        bosniaHerzegovinaRadio = findViewById(R.id.kJRegionCodeBosniaHerzegovina);
        brazilRadio = findViewById(R.id.kJRegionCodeBrazil);
        bulgariaRadio = findViewById(R.id.kJRegionCodeBulgaria);
        canadaRadio = findViewById(R.id.kJRegionCodeCanada);
        chileRadio = findViewById(R.id.kJRegionCodeChile);
        colombiaRadio = findViewById(R.id.kJRegionCodeColombia);
        croatiaRadio = findViewById(R.id.kJRegionCodeCroatia);
        czechRepublicRadio = findViewById(R.id.kJRegionCodeCzechRepublic);
        denmarkRadio = findViewById(R.id.kJRegionCodeDenmark);
        egyptRadio = findViewById(R.id.kJRegionCodeEgypt);
        estoniaRadio = findViewById(R.id.kJRegionCodeEstonia);
        finlandRadio = findViewById(R.id.kJRegionCodeFinland);
        franceRadio = findViewById(R.id.kJRegionCodeFrance);
        georgiaRadio = findViewById(R.id.kJRegionCodeGeorgia);
        germanyRadio = findViewById(R.id.kJRegionCodeGermany);
        ghanaRadio = findViewById(R.id.kJRegionCodeGhana);
        greeceRadio = findViewById(R.id.kJRegionCodeGreece);
        hongKongRadio = findViewById(R.id.kJRegionCodeHongKong);
        hungaryRadio = findViewById(R.id.kJRegionCodeHungary);
        icelandRadio = findViewById(R.id.kJRegionCodeIceland);
        indiaRadio = findViewById(R.id.kJRegionCodeIndia);
        indonesiaRadio = findViewById(R.id.kJRegionCodeIndonesia);
        iraqRadio = findViewById(R.id.kJRegionCodeIraq);
        irelandRadio = findViewById(R.id.kJRegionCodeIreland);
        israelRadio = findViewById(R.id.kJRegionCodeIsrael);
        italyRadio = findViewById(R.id.kJRegionCodeItaly);
        japanRadio = findViewById(R.id.kJRegionCodeJapan);
        jordanRadio = findViewById(R.id.kJRegionCodeJordan);
        kazakhstanRadio = findViewById(R.id.kJRegionCodeKazakhstan);
        kenyaRadio = findViewById(R.id.kJRegionCodeKenya);
        koreaRadio = findViewById(R.id.kJRegionCodeKorea);
        kuwaitRadio = findViewById(R.id.kJRegionCodeKuwait);
        latviaRadio = findViewById(R.id.kJRegionCodeLatvia);
        lebanonRadio = findViewById(R.id.kJRegionCodeLebanon);
        libyaRadio = findViewById(R.id.kJRegionCodeLibya);
        lithuaniaRadio = findViewById(R.id.kJRegionCodeLithuania);
        luxembourgRadio = findViewById(R.id.kJRegionCodeLuxembourg);
        macedoniaRadio = findViewById(R.id.kJRegionCodeMacedonia);
        malaysiaRadio = findViewById(R.id.kJRegionCodeMalaysia);
        mexicoRadio = findViewById(R.id.kJRegionCodeMexico);
        montenegroRadio = findViewById(R.id.kJRegionCodeMontenegro);
        moroccoRadio = findViewById(R.id.kJRegionCodeMorocco);
        nepalRadio = findViewById(R.id.kJRegionCodeNepal);
        netherlandsRadio = findViewById(R.id.kJRegionCodeNetherlands);
        newZealandRadio = findViewById(R.id.kJRegionCodeNewZealand);
        nigeriaRadio = findViewById(R.id.kJRegionCodeNigeria);
        norwayRadio = findViewById(R.id.kJRegionCodeNorway);
        omanRadio = findViewById(R.id.kJRegionCodeOman);
        pakistanRadio = findViewById(R.id.kJRegionCodePakistan);
        peruRadio = findViewById(R.id.kJRegionCodePeru);
        philippinesRadio = findViewById(R.id.kJRegionCodePhilippines);
        polandRadio = findViewById(R.id.kJRegionCodePoland);
        portugalRadio = findViewById(R.id.kJRegionCodePortugal);
        puertoRicoRadio = findViewById(R.id.kJRegionCodePuertoRico);
        qatarRadio = findViewById(R.id.kJRegionCodeQatar);
        romaniaRadio = findViewById(R.id.kJRegionCodeRomania);
        russiaRadio = findViewById(R.id.kJRegionCodeRussia);
        saudiArabiaRadio = findViewById(R.id.kJRegionCodeSaudiArabia);
        senegalRadio = findViewById(R.id.kJRegionCodeSenegal);
        serbiaRadio = findViewById(R.id.kJRegionCodeSerbia);
        singaporeRadio = findViewById(R.id.kJRegionCodeSingapore);
        slovakiaRadio = findViewById(R.id.kJRegionCodeSlovakia);
        sloveniaRadio = findViewById(R.id.kJRegionCodeSlovenia);
        southAfricaRadio = findViewById(R.id.kJRegionCodeSouthAfrica);
        spainRadio = findViewById(R.id.kJRegionCodeSpain);
        sriLankaRadio = findViewById(R.id.kJRegionCodeSriLanka);
        swedenRadio = findViewById(R.id.kJRegionCodeSweden);
        switzerlandRadio = findViewById(R.id.kJRegionCodeSwitzerland);
        taiwanRadio = findViewById(R.id.kJRegionCodeTaiwan);
        tanzaniaRadio = findViewById(R.id.kJRegionCodeTanzania);
        thailandRadio = findViewById(R.id.kJRegionCodeThailand);
        tunisiaRadio = findViewById(R.id.kJRegionCodeTunisia);
        turkeyRadio = findViewById(R.id.kJRegionCodeTurkey);
        ugandaRadio = findViewById(R.id.kJRegionCodeUganda);
        ukraineRadio = findViewById(R.id.kJRegionCodeUkraine);
        unitedArabEmiratesRadio = findViewById(R.id.kJRegionCodeUnitedArabEmirates);
        // The id suffix is UK, but the code stored for this button is GB.
        ukRadio = findViewById(R.id.kJRegionCodeUK);
        usRadio = findViewById(R.id.kJRegionCodeUS);
        vietnamRadio = findViewById(R.id.kJRegionCodeVietnam);
        yemenRadio = findViewById(R.id.kJRegionCodeYemen);
        zimbabweRadio = findViewById(R.id.kJRegionCodeZimbabwe);

        // The stored index chooses both the checked button and the starting regionCode. If the
        // screen is closed without a change, the same pair is written back.
        regionIndex = regionStore.getYoutubeRegion(this);
        //determine the last selected property and set the check value
        if(regionIndex == 0){
            // Worked example: a stored index of 22 fails the first 22 tests and checks
            // germanyRadio with code DE. Every branch sets the button and the code together, so
            // the screen and the static field agree from the start.
            algeriaRadio.setChecked(true);
            regionCode = "DZ";
        }else if(regionIndex == 1) {
            argentinaRadio.setChecked(true);
            regionCode = "AR";
        }else if(regionIndex == 2) {
            australiaRadio.setChecked(true);
            regionCode = "AU";
        }else if(regionIndex == 3) {
            austriaRadio.setChecked(true);
            regionCode = "AT";
        }else if(regionIndex == 4) {
            azerbaijanRadio.setChecked(true);
            regionCode = "AZ";
        }else if(regionIndex == 5) {
            bahrainRadio.setChecked(true);
            regionCode = "BH";
        }else if(regionIndex == 6) {
            belarusRadio.setChecked(true);
            regionCode = "BY";
        }else if(regionIndex == 7) {
            belgiumRadio.setChecked(true);
            regionCode = "BE";
        }else if(regionIndex == 8) {
            bosniaHerzegovinaRadio.setChecked(true);
            regionCode = "BA";
        }else if(regionIndex == 9) {
            brazilRadio.setChecked(true);
            regionCode = "BR";
        }else if(regionIndex == 10) {
            bulgariaRadio.setChecked(true);
            regionCode = "BG";
        }else if(regionIndex == 11) {
            canadaRadio.setChecked(true);
            regionCode = "CA";
        }else if(regionIndex == 12) {
            chileRadio.setChecked(true);
            regionCode = "CL";
        }else if(regionIndex == 13) {
            colombiaRadio.setChecked(true);
            regionCode = "CO";
        }else if(regionIndex == 14) {
            croatiaRadio.setChecked(true);
            regionCode = "HR";
        }else if(regionIndex == 15) {
            czechRepublicRadio.setChecked(true);
            regionCode = "CZ";
        }else if(regionIndex == 16) {
            denmarkRadio.setChecked(true);
            regionCode = "DK";
        }else if(regionIndex == 17) {
            egyptRadio.setChecked(true);
            regionCode = "EG";
        }else if(regionIndex == 18) {
            estoniaRadio.setChecked(true);
            regionCode = "EE";
        }else if(regionIndex == 19) {
            finlandRadio.setChecked(true);
            regionCode = "FI";
        }else if(regionIndex == 20) {
            franceRadio.setChecked(true);
            // Index 20 is France with FR. The indexes here must match the numbers assigned in the
            // two save chains for the same button, or a saved choice would reopen on a different
            // country.
            regionCode = "FR";
        }else if(regionIndex == 21) {
            georgiaRadio.setChecked(true);
            regionCode = "GE";
        }else if(regionIndex == 22) {
            germanyRadio.setChecked(true);
            regionCode = "DE";
        }else if(regionIndex == 23) {
            ghanaRadio.setChecked(true);
            regionCode = "GH";
        }else if(regionIndex == 24) {
            greeceRadio.setChecked(true);
            regionCode = "GR";
        }else if(regionIndex == 25) {
            hongKongRadio.setChecked(true);
            regionCode = "HK";
        }else if(regionIndex == 26) {
            hungaryRadio.setChecked(true);
            regionCode = "HU";
        }else if(regionIndex == 27) {
            icelandRadio.setChecked(true);
            regionCode = "IS";
        }else if(regionIndex == 28) {
            indiaRadio.setChecked(true);
            regionCode = "IN";
        }else if(regionIndex == 29) {
            indonesiaRadio.setChecked(true);
            regionCode = "ID";
        }else if(regionIndex == 30) {
            iraqRadio.setChecked(true);
            regionCode = "IQ";
        }else if(regionIndex == 31) {
            irelandRadio.setChecked(true);
            regionCode = "IE";
        }else if(regionIndex == 32) {
            israelRadio.setChecked(true);
            regionCode = "IL";
        }else if(regionIndex == 33) {
            italyRadio.setChecked(true);
            regionCode = "IT";
        }else if(regionIndex == 34) {
            japanRadio.setChecked(true);
            regionCode = "JP";
        }else if(regionIndex == 35) {
            jordanRadio.setChecked(true);
            regionCode = "JO";
        }else if(regionIndex == 36) {
            kazakhstanRadio.setChecked(true);
            regionCode = "KZ";
        }else if(regionIndex == 37) {
            kenyaRadio.setChecked(true);
            regionCode = "KE";
        }else if(regionIndex == 38) {
            koreaRadio.setChecked(true);
            regionCode = "KR";
        }else if(regionIndex == 39) {
            kuwaitRadio.setChecked(true);
            regionCode = "KW";
        }else if(regionIndex == 40) {
            latviaRadio.setChecked(true);
            regionCode = "LV";
        }else if(regionIndex == 41) {
            lebanonRadio.setChecked(true);
            regionCode = "LB";
        }else if(regionIndex == 42) {
            libyaRadio.setChecked(true);
            regionCode = "LY";
        }else if(regionIndex == 43) {
            lithuaniaRadio.setChecked(true);
            regionCode = "LT";
        }else if(regionIndex == 44) {
            luxembourgRadio.setChecked(true);
            regionCode = "LU";
        }else if(regionIndex == 45) {
            macedoniaRadio.setChecked(true);
            regionCode = "MK";
        }else if(regionIndex == 46) {
            malaysiaRadio.setChecked(true);
            regionCode = "MY";
        }else if(regionIndex == 47) {
            mexicoRadio.setChecked(true);
            regionCode = "MX";
        }else if(regionIndex == 48) {
            montenegroRadio.setChecked(true);
            regionCode = "ME";
        }else if(regionIndex == 49) {
            moroccoRadio.setChecked(true);
            regionCode = "MA";
        }else if(regionIndex == 50) {
            nepalRadio.setChecked(true);
            regionCode = "NP";
        }else if(regionIndex == 51) {
            netherlandsRadio.setChecked(true);
            regionCode = "NL";
        }else if(regionIndex == 52) {
            newZealandRadio.setChecked(true);
            regionCode = "NZ";
        }else if(regionIndex == 53) {
            nigeriaRadio.setChecked(true);
            regionCode = "NG";
        }else if(regionIndex == 54) {
            norwayRadio.setChecked(true);
            regionCode = "NO";
        }else if(regionIndex == 55) {
            omanRadio.setChecked(true);
            regionCode = "OM";
        }else if(regionIndex == 56) {
            pakistanRadio.setChecked(true);
            regionCode = "PK";
        }else if(regionIndex == 57) {
            peruRadio.setChecked(true);
            regionCode = "PE";
        }else if(regionIndex == 58) {
            philippinesRadio.setChecked(true);
            regionCode = "PH";
        }else if(regionIndex == 59) {
            polandRadio.setChecked(true);
            regionCode = "PL";
        }else if(regionIndex == 60) {
            portugalRadio.setChecked(true);
            regionCode = "PT";
        }else if(regionIndex == 61) {
            puertoRicoRadio.setChecked(true);
            regionCode = "PR";
        }else if(regionIndex == 62) {
            qatarRadio.setChecked(true);
            regionCode = "QA";
        }else if(regionIndex == 63) {
            romaniaRadio.setChecked(true);
            regionCode = "RO";
        }else if(regionIndex == 64) {
            russiaRadio.setChecked(true);
            regionCode = "RU";
        }else if(regionIndex == 65) {
            saudiArabiaRadio.setChecked(true);
            regionCode = "SA";
        }else if(regionIndex == 66) {
            senegalRadio.setChecked(true);
            regionCode = "SN";
        }else if(regionIndex == 67) {
            serbiaRadio.setChecked(true);
            regionCode = "RS";
        }else if(regionIndex == 68) {
            singaporeRadio.setChecked(true);
            regionCode = "SG";
        }else if(regionIndex == 69) {
            slovakiaRadio.setChecked(true);
            regionCode = "SK";
        }else if(regionIndex == 70) {
            sloveniaRadio.setChecked(true);
            regionCode = "SI";
        }else if(regionIndex == 71) {
            southAfricaRadio.setChecked(true);
            regionCode = "ZA";
        }else if(regionIndex == 72) {
            spainRadio.setChecked(true);
            regionCode = "ES";
        }else if(regionIndex == 73) {
            sriLankaRadio.setChecked(true);
            regionCode = "LK";
        }else if(regionIndex == 74) {
            swedenRadio.setChecked(true);
            regionCode = "SE";
        }else if(regionIndex == 75) {
            switzerlandRadio.setChecked(true);
            regionCode = "CH";
        }else if(regionIndex == 76) {
            taiwanRadio.setChecked(true);
            regionCode = "TW";
        }else if(regionIndex == 77) {
            tanzaniaRadio.setChecked(true);
            regionCode = "TZ";
        }else if(regionIndex == 78) {
            thailandRadio.setChecked(true);
            regionCode = "TH";
        }else if(regionIndex == 79) {
            tunisiaRadio.setChecked(true);
            regionCode = "TN";
        }else if(regionIndex == 80) {
            turkeyRadio.setChecked(true);
            regionCode = "TR";
        }else if(regionIndex == 81) {
            ugandaRadio.setChecked(true);
            regionCode = "UG";
        }else if(regionIndex == 82) {
            ukraineRadio.setChecked(true);
            regionCode = "UA";
        }else if(regionIndex == 83) {
            unitedArabEmiratesRadio.setChecked(true);
            regionCode = "AE";
        }else if(regionIndex == 84) {
            ukRadio.setChecked(true);
            // Index 84 gives GB. The field name and the code differ here on purpose of the country
            // list, so copy the code, not the name, when editing this entry.
            regionCode = "GB";
        }else if(regionIndex == 85) {
            usRadio.setChecked(true);
            // Same pair the fallback below produces, so a stored 85 and a stored out-of-range
            // value both show US.
            regionCode = "US";
        }else if(regionIndex == 86) {
            vietnamRadio.setChecked(true);
            regionCode = "VN";
        }else if(regionIndex == 87) {
            yemenRadio.setChecked(true);
            regionCode = "YE";
        }else if(regionIndex == 88) {
            zimbabweRadio.setChecked(true);
            // Highest valid index. Any number above 88 goes to the else branch.
            regionCode = "ZW";
        }else{
            // Any index outside 0 to 88, for example -1 or 89, lands here. US is checked and the
            // code is US, while the regionIndex field keeps the out-of-range number. That number
            // is replaced with 85 only when a later save reads the checked US button.
            usRadio.setChecked(true);
            regionCode = "US";
        }


    }

    /**
     * Turns the checked button back into an index and code, saves both, and then refreshes the
     * popular list. super runs first and starts finishing the activity, but the views and fields
     * stay readable for the rest of this method. After finishing, onStop repeats the same mapping
     * with the same checked button, so both passes store the same pair.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Stays -1 when no button in the group is checked. In that case no branch below matches,
        // and regionIndex and regionCode keep the values onCreate gave them.
        int selected;
        selected = regionGroup.getCheckedRadioButtonId();
        // The tests run in declared order and stop at the first match, so one id is compared up to
        // 89 times. Each branch must pair the same index and code that onCreate uses for that
        // button.
        if(selected == algeriaRadio.getId()){
            regionCode = "DZ";
            regionIndex = 0;
        }else if(selected == argentinaRadio.getId()){
            regionCode = "AR";
            regionIndex = 1;
        }else if(selected == australiaRadio.getId()){
            regionCode = "AU";
            regionIndex = 2;
        }else if(selected == austriaRadio.getId()){
            regionCode = "AT";
            regionIndex = 3;
        }else if(selected == azerbaijanRadio.getId()){
            regionCode = "AZ";
            regionIndex = 4;
        }else if(selected == bahrainRadio.getId()){
            regionCode = "BH";
            regionIndex = 5;
        }else if(selected == belarusRadio.getId()){
            regionCode = "BY";
            regionIndex = 6;
        }else if(selected == belgiumRadio.getId()){
            regionCode = "BE";
            regionIndex = 7;
        }else if(selected == bosniaHerzegovinaRadio.getId()){
            regionCode = "BA";
            regionIndex = 8;
        }else if(selected == brazilRadio.getId()){
            regionCode = "BR";
            regionIndex = 9;
        }else if(selected == bulgariaRadio.getId()){
            regionCode = "BG";
            regionIndex = 10;
        }else if(selected == canadaRadio.getId()){
            regionCode = "CA";
            regionIndex = 11;
        }else if(selected == chileRadio.getId()){
            regionCode = "CL";
            regionIndex = 12;
        }else if(selected == colombiaRadio.getId()){
            regionCode = "CO";
            regionIndex = 13;
        }else if(selected == croatiaRadio.getId()){
            regionCode = "HR";
            regionIndex = 14;
        }else if(selected == czechRepublicRadio.getId()){
            regionCode = "CZ";
            regionIndex = 15;
        }else if(selected == denmarkRadio.getId()){
            regionCode = "DK";
            regionIndex = 16;
        }else if(selected == egyptRadio.getId()){
            regionCode = "EG";
            regionIndex = 17;
        }else if(selected == estoniaRadio.getId()){
            regionCode = "EE";
            regionIndex = 18;
        }else if(selected == finlandRadio.getId()){
            regionCode = "FI";
            regionIndex = 19;
        }else if(selected == franceRadio.getId()){
            regionCode = "FR";
            regionIndex = 20;
        }else if(selected == georgiaRadio.getId()){
            regionCode = "GE";
            regionIndex = 21;
        }else if(selected == germanyRadio.getId()){
            // Worked example: with Germany checked, pressing back stores index 22 and code DE, and
            // the next onCreate reads 22 and checks germanyRadio again.
            regionCode = "DE";
            regionIndex = 22;
        }else if(selected == ghanaRadio.getId()){
            regionCode = "GH";
            regionIndex = 23;
        }else if(selected == greeceRadio.getId()){
            regionCode = "GR";
            regionIndex = 24;
        }else if(selected == hongKongRadio.getId()){
            regionCode = "HK";
            regionIndex = 25;
        }else if(selected == hungaryRadio.getId()){
            regionCode = "HU";
            regionIndex = 26;
        }else if(selected == icelandRadio.getId()){
            regionCode = "IS";
            regionIndex = 27;
        }else if(selected == indiaRadio.getId()){
            regionCode = "IN";
            regionIndex = 28;
        }else if(selected == indonesiaRadio.getId()){
            regionCode = "ID";
            regionIndex = 29;
        }else if(selected == iraqRadio.getId()){
            regionCode = "IQ";
            regionIndex = 30;
        }else if(selected == irelandRadio.getId()){
            regionCode = "IE";
            regionIndex = 31;
        }else if(selected == israelRadio.getId()){
            regionCode = "IL";
            regionIndex = 32;
        }else if(selected == italyRadio.getId()){
            regionCode = "IT";
            regionIndex = 33;
        }else if(selected == japanRadio.getId()){
            regionCode = "JP";
            regionIndex = 34;
        }else if(selected == jordanRadio.getId()){
            regionCode = "JO";
            regionIndex = 35;
        }else if(selected == kazakhstanRadio.getId()){
            regionCode = "KZ";
            regionIndex = 36;
        }else if(selected == kenyaRadio.getId()){
            regionCode = "KE";
            regionIndex = 37;
        }else if(selected == koreaRadio.getId()){
            regionCode = "KR";
            regionIndex = 38;
        }else if(selected == kuwaitRadio.getId()){
            regionCode = "KW";
            regionIndex = 39;
        }else if(selected == latviaRadio.getId()){
            regionCode = "LV";
            regionIndex = 40;
        }else if(selected == lebanonRadio.getId()){
            regionCode = "LB";
            regionIndex = 41;
        }else if(selected == libyaRadio.getId()){
            regionCode = "LY";
            regionIndex = 42;
        }else if(selected == lithuaniaRadio.getId()){
            regionCode = "LT";
            regionIndex = 43;
        }else if(selected == luxembourgRadio.getId()){
            regionCode = "LU";
            regionIndex = 44;
        }else if(selected == macedoniaRadio.getId()){
            regionCode = "MK";
            regionIndex = 45;
        }else if(selected == malaysiaRadio.getId()){
            regionCode = "MY";
            regionIndex = 46;
        }else if(selected == mexicoRadio.getId()){
            regionCode = "MX";
            regionIndex = 47;
        }else if(selected == montenegroRadio.getId()){
            regionCode = "ME";
            regionIndex = 48;
        }else if(selected == moroccoRadio.getId()){
            regionCode = "MA";
            regionIndex = 49;
        }else if(selected == nepalRadio.getId()){
            regionCode = "NP";
            regionIndex = 50;
        }else if(selected == netherlandsRadio.getId()){
            regionCode = "NL";
            regionIndex = 51;
        }else if(selected == newZealandRadio.getId()){
            regionCode = "NZ";
            regionIndex = 52;
        }else if(selected == nigeriaRadio.getId()){
            regionCode = "NG";
            regionIndex = 53;
        }else if(selected == norwayRadio.getId()){
            regionCode = "NO";
            regionIndex = 54;
        }else if(selected == omanRadio.getId()){
            regionCode = "OM";
            regionIndex = 55;
        }else if(selected == pakistanRadio.getId()){
            regionCode = "PK";
            regionIndex = 56;
        }else if(selected == peruRadio.getId()){
            regionCode = "PE";
            regionIndex = 57;
        }else if(selected == philippinesRadio.getId()){
            regionCode = "PH";
            regionIndex = 58;
        }else if(selected == polandRadio.getId()){
            regionCode = "PL";
            regionIndex = 59;
        }else if(selected == portugalRadio.getId()){
            regionCode = "PT";
            regionIndex = 60;
        }else if(selected == puertoRicoRadio.getId()){
            regionCode = "PR";
            regionIndex = 61;
        }else if(selected == qatarRadio.getId()){
            regionCode = "QA";
            regionIndex = 62;
        }else if(selected == romaniaRadio.getId()){
            regionCode = "RO";
            regionIndex = 63;
        }else if(selected == russiaRadio.getId()){
            regionCode = "RU";
            regionIndex = 64;
        }else if(selected == saudiArabiaRadio.getId()){
            regionCode = "SA";
            regionIndex = 65;
        }else if(selected == senegalRadio.getId()){
            regionCode = "SN";
            regionIndex = 66;
        }else if(selected == serbiaRadio.getId()){
            regionCode = "RS";
            regionIndex = 67;
        }else if(selected == singaporeRadio.getId()){
            regionCode = "SG";
            regionIndex = 68;
        }else if(selected == slovakiaRadio.getId()){
            regionCode = "SK";
            regionIndex = 69;
        }else if(selected == sloveniaRadio.getId()){
            regionCode = "SI";
            regionIndex = 70;
        }else if(selected == southAfricaRadio.getId()){
            regionCode = "ZA";
            regionIndex = 71;
        }else if(selected == spainRadio.getId()){
            regionCode = "ES";
            regionIndex = 72;
        }else if(selected == sriLankaRadio.getId()){
            regionCode = "LK";
            regionIndex = 73;
        }else if(selected == swedenRadio.getId()){
            regionCode = "SE";
            regionIndex = 74;
        }else if(selected == switzerlandRadio.getId()){
            regionCode = "CH";
            regionIndex = 75;
        }else if(selected == taiwanRadio.getId()){
            regionCode = "TW";
            regionIndex = 76;
        }else if(selected == tanzaniaRadio.getId()){
            regionCode = "TZ";
            regionIndex = 77;
        }else if(selected == thailandRadio.getId()){
            regionCode = "TH";
            regionIndex = 78;
        }else if(selected == tunisiaRadio.getId()){
            regionCode = "TN";
            regionIndex = 79;
        }else if(selected == turkeyRadio.getId()){
            regionCode = "TR";
            regionIndex = 80;
        }else if(selected == ugandaRadio.getId()){
            regionCode = "UG";
            regionIndex = 81;
        }else if(selected == ukraineRadio.getId()){
            regionCode = "UA";
            regionIndex = 82;
        }else if(selected == unitedArabEmiratesRadio.getId()){
            regionCode = "AE";
            regionIndex = 83;
        }else if(selected == ukRadio.getId()){
            regionCode = "GB";
            // The UK button stores GB with 84, mirroring the onCreate branch for index 84.
            regionIndex = 84;
        }else if(selected == usRadio.getId()){
            regionCode = "US";
            regionIndex = 85;
        }else if(selected == vietnamRadio.getId()){
            regionCode = "VN";
            regionIndex = 86;
        }else if(selected == yemenRadio.getId()){
            regionCode = "YE";
            regionIndex = 87;
        }else if(selected == zimbabweRadio.getId()){
            regionCode = "ZW";
            // No else follows this last test. An unmatched id therefore leaves the previous pair
            // in place rather than writing a default.
            regionIndex = 88;
        }

        //update the setting

        regionStore.setYoutubeRegion(appContext, regionIndex);
        // The index and the code are written from the same branch, so the two stored values name
        // the same region. Both calls receive the application context, not the activity.
        regionStore.setYoutubeRegionCode(appContext, regionCode);
        //reload the popular list from the first page when the check passes
        if(refreshChecker.isConnected()){
            // Items from the previous region are removed first so that page one does not end up
            // after them. popularItems and page are static members of PopularFragment, so this
            // works without a reference to a fragment instance.
            PopularFragment.popularItems.clear();
            // Reset before the call because loadPage receives this field's value. Leaving the old
            // page number in place would request a later page for the new region.
            PopularFragment.page = 1;
            // Reached only when isConnected is true. Otherwise the list keeps its old items and
            // page number, even though the new region has already been saved.
            PopularFragment.loadPage(PopularFragment.page);
        }

    }

    /**
     * Runs each time the activity stops being visible, including after a back press and when
     * another screen covers it. This saves the choice even when the user leaves some other way
     * than back. The body repeats onBackPressed step for step, so a change to one mapping must be
     * made in all three chains.
     */
    @Override
    public void onStop() {
        // Calling super first follows the lifecycle contract. The views are still attached and
        // readable afterward.
        super.onStop();

        int selected;
        // As in onBackPressed, -1 means nothing is checked and every test below fails. Since
        // onCreate always checks some button, and the group only lets the user move the check to
        // another button, a real id is the usual case.
        selected = regionGroup.getCheckedRadioButtonId();
        // Same order and pairs as the onBackPressed chain. Algeria is index 0 and code DZ,
        // matching the first onCreate branch.
        if(selected == algeriaRadio.getId()){
            regionCode = "DZ";
            regionIndex = 0;
        }else if(selected == argentinaRadio.getId()){
            regionCode = "AR";
            regionIndex = 1;
        }else if(selected == australiaRadio.getId()){
            regionCode = "AU";
            regionIndex = 2;
        }else if(selected == austriaRadio.getId()){
            regionCode = "AT";
            regionIndex = 3;
        }else if(selected == azerbaijanRadio.getId()){
            regionCode = "AZ";
            regionIndex = 4;
        }else if(selected == bahrainRadio.getId()){
            regionCode = "BH";
            regionIndex = 5;
        }else if(selected == belarusRadio.getId()){
            regionCode = "BY";
            regionIndex = 6;
        }else if(selected == belgiumRadio.getId()){
            regionCode = "BE";
            regionIndex = 7;
        }else if(selected == bosniaHerzegovinaRadio.getId()){
            regionCode = "BA";
            regionIndex = 8;
        }else if(selected == brazilRadio.getId()){
            regionCode = "BR";
            regionIndex = 9;
        }else if(selected == bulgariaRadio.getId()){
            regionCode = "BG";
            regionIndex = 10;
        }else if(selected == canadaRadio.getId()){
            regionCode = "CA";
            regionIndex = 11;
        }else if(selected == chileRadio.getId()){
            regionCode = "CL";
            regionIndex = 12;
        }else if(selected == colombiaRadio.getId()){
            regionCode = "CO";
            regionIndex = 13;
        }else if(selected == croatiaRadio.getId()){
            regionCode = "HR";
            regionIndex = 14;
        }else if(selected == czechRepublicRadio.getId()){
            regionCode = "CZ";
            regionIndex = 15;
        }else if(selected == denmarkRadio.getId()){
            regionCode = "DK";
            regionIndex = 16;
        }else if(selected == egyptRadio.getId()){
            regionCode = "EG";
            regionIndex = 17;
        }else if(selected == estoniaRadio.getId()){
            regionCode = "EE";
            regionIndex = 18;
        }else if(selected == finlandRadio.getId()){
            regionCode = "FI";
            regionIndex = 19;
        }else if(selected == franceRadio.getId()){
            regionCode = "FR";
            regionIndex = 20;
        }else if(selected == georgiaRadio.getId()){
            regionCode = "GE";
            regionIndex = 21;
        }else if(selected == germanyRadio.getId()){
            // Worked example: Germany checked when another app comes to the front gives index 22
            // and DE, the same pair the back path would store.
            regionCode = "DE";
            regionIndex = 22;
        }else if(selected == ghanaRadio.getId()){
            regionCode = "GH";
            regionIndex = 23;
        }else if(selected == greeceRadio.getId()){
            regionCode = "GR";
            regionIndex = 24;
        }else if(selected == hongKongRadio.getId()){
            regionCode = "HK";
            regionIndex = 25;
        }else if(selected == hungaryRadio.getId()){
            regionCode = "HU";
            regionIndex = 26;
        }else if(selected == icelandRadio.getId()){
            regionCode = "IS";
            regionIndex = 27;
        }else if(selected == indiaRadio.getId()){
            regionCode = "IN";
            regionIndex = 28;
        }else if(selected == indonesiaRadio.getId()){
            regionCode = "ID";
            regionIndex = 29;
        }else if(selected == iraqRadio.getId()){
            regionCode = "IQ";
            regionIndex = 30;
        }else if(selected == irelandRadio.getId()){
            regionCode = "IE";
            regionIndex = 31;
        }else if(selected == israelRadio.getId()){
            regionCode = "IL";
            regionIndex = 32;
        }else if(selected == italyRadio.getId()){
            regionCode = "IT";
            regionIndex = 33;
        }else if(selected == japanRadio.getId()){
            regionCode = "JP";
            regionIndex = 34;
        }else if(selected == jordanRadio.getId()){
            regionCode = "JO";
            regionIndex = 35;
        }else if(selected == kazakhstanRadio.getId()){
            regionCode = "KZ";
            regionIndex = 36;
        }else if(selected == kenyaRadio.getId()){
            regionCode = "KE";
            regionIndex = 37;
        }else if(selected == koreaRadio.getId()){
            regionCode = "KR";
            regionIndex = 38;
        }else if(selected == kuwaitRadio.getId()){
            regionCode = "KW";
            regionIndex = 39;
        }else if(selected == latviaRadio.getId()){
            regionCode = "LV";
            regionIndex = 40;
        }else if(selected == lebanonRadio.getId()){
            regionCode = "LB";
            regionIndex = 41;
        }else if(selected == libyaRadio.getId()){
            regionCode = "LY";
            regionIndex = 42;
        }else if(selected == lithuaniaRadio.getId()){
            regionCode = "LT";
            regionIndex = 43;
        }else if(selected == luxembourgRadio.getId()){
            regionCode = "LU";
            regionIndex = 44;
        }else if(selected == macedoniaRadio.getId()){
            regionCode = "MK";
            regionIndex = 45;
        }else if(selected == malaysiaRadio.getId()){
            regionCode = "MY";
            regionIndex = 46;
        }else if(selected == mexicoRadio.getId()){
            regionCode = "MX";
            regionIndex = 47;
        }else if(selected == montenegroRadio.getId()){
            regionCode = "ME";
            regionIndex = 48;
        }else if(selected == moroccoRadio.getId()){
            regionCode = "MA";
            regionIndex = 49;
        }else if(selected == nepalRadio.getId()){
            regionCode = "NP";
            regionIndex = 50;
        }else if(selected == netherlandsRadio.getId()){
            regionCode = "NL";
            regionIndex = 51;
        }else if(selected == newZealandRadio.getId()){
            regionCode = "NZ";
            regionIndex = 52;
        }else if(selected == nigeriaRadio.getId()){
            regionCode = "NG";
            regionIndex = 53;
        }else if(selected == norwayRadio.getId()){
            regionCode = "NO";
            regionIndex = 54;
        }else if(selected == omanRadio.getId()){
            regionCode = "OM";
            regionIndex = 55;
        }else if(selected == pakistanRadio.getId()){
            regionCode = "PK";
            regionIndex = 56;
        }else if(selected == peruRadio.getId()){
            regionCode = "PE";
            regionIndex = 57;
        }else if(selected == philippinesRadio.getId()){
            regionCode = "PH";
            regionIndex = 58;
        }else if(selected == polandRadio.getId()){
            regionCode = "PL";
            regionIndex = 59;
        }else if(selected == portugalRadio.getId()){
            regionCode = "PT";
            regionIndex = 60;
        }else if(selected == puertoRicoRadio.getId()){
            regionCode = "PR";
            regionIndex = 61;
        }else if(selected == qatarRadio.getId()){
            regionCode = "QA";
            regionIndex = 62;
        }else if(selected == romaniaRadio.getId()){
            regionCode = "RO";
            regionIndex = 63;
        }else if(selected == russiaRadio.getId()){
            regionCode = "RU";
            regionIndex = 64;
        }else if(selected == saudiArabiaRadio.getId()){
            regionCode = "SA";
            regionIndex = 65;
        }else if(selected == senegalRadio.getId()){
            regionCode = "SN";
            regionIndex = 66;
        }else if(selected == serbiaRadio.getId()){
            regionCode = "RS";
            regionIndex = 67;
        }else if(selected == singaporeRadio.getId()){
            regionCode = "SG";
            regionIndex = 68;
        }else if(selected == slovakiaRadio.getId()){
            regionCode = "SK";
            regionIndex = 69;
        }else if(selected == sloveniaRadio.getId()){
            regionCode = "SI";
            regionIndex = 70;
        }else if(selected == southAfricaRadio.getId()){
            regionCode = "ZA";
            regionIndex = 71;
        }else if(selected == spainRadio.getId()){
            regionCode = "ES";
            regionIndex = 72;
        }else if(selected == sriLankaRadio.getId()){
            regionCode = "LK";
            regionIndex = 73;
        }else if(selected == swedenRadio.getId()){
            regionCode = "SE";
            regionIndex = 74;
        }else if(selected == switzerlandRadio.getId()){
            regionCode = "CH";
            regionIndex = 75;
        }else if(selected == taiwanRadio.getId()){
            regionCode = "TW";
            regionIndex = 76;
        }else if(selected == tanzaniaRadio.getId()){
            regionCode = "TZ";
            regionIndex = 77;
        }else if(selected == thailandRadio.getId()){
            regionCode = "TH";
            regionIndex = 78;
        }else if(selected == tunisiaRadio.getId()){
            regionCode = "TN";
            regionIndex = 79;
        }else if(selected == turkeyRadio.getId()){
            regionCode = "TR";
            regionIndex = 80;
        }else if(selected == ugandaRadio.getId()){
            regionCode = "UG";
            regionIndex = 81;
        }else if(selected == ukraineRadio.getId()){
            regionCode = "UA";
            regionIndex = 82;
        }else if(selected == unitedArabEmiratesRadio.getId()){
            regionCode = "AE";
            regionIndex = 83;
        }else if(selected == ukRadio.getId()){
            // Index 84 with code GB again. All three places agree on this pair.
            regionCode = "GB";
            regionIndex = 84;
        }else if(selected == usRadio.getId()){
            // If onCreate fell back to US for an out-of-range stored index, this branch writes 85,
            // replacing the bad index in the store.
            regionCode = "US";
            regionIndex = 85;
        }else if(selected == vietnamRadio.getId()){
            regionCode = "VN";
            regionIndex = 86;
        }else if(selected == yemenRadio.getId()){
            regionCode = "YE";
            regionIndex = 87;
        }else if(selected == zimbabweRadio.getId()){
            regionCode = "ZW";
            // Final test with no else, so an unmatched id keeps the pair already held in the
            // fields.
            regionIndex = 88;
        }

        //update the setting

        regionStore.setYoutubeRegion(appContext, regionIndex);
        // Writes the same pair as the back path. After a back press this is the second write, with
        // the values unchanged.
        regionStore.setYoutubeRegionCode(appContext, regionCode);
        //reload the popular list from the first page when the check passes
        if(refreshChecker.isConnected()){
            // Runs on every stop while connected, not only when the region changed. Covering the
            // screen with another one also empties and reloads the popular list.
            PopularFragment.popularItems.clear();
            // Set before loadPage reads it, so the request is always for page 1.
            PopularFragment.page = 1;
            // Passes the freshly reset page number. Loading continues from here inside
            // PopularFragment.
            PopularFragment.loadPage(PopularFragment.page);
        }
    }
}
