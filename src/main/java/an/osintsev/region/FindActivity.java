/*
 * Builds an SQL where and order-by clause from a search form and passes it as a string to
 * SearchActivity. onCreate reads section visibility preferences into mBool and fills the section
 * spinner with "any" plus each enabled section. It also records each section's index in idRazdel.
 * button_Click turns the current spinner and text selections into conditions on the general and
 * monets tables.
 */
package an.osintsev.region;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public class FindActivity extends Activity {
	Spinner sRazdel;
	Spinner sValue;
	Spinner sNominal;
	Spinner sSplav;
	SharedPreferences sp;
	/**
	 * Overwritten with 8 in onCreate, which matches the length of mBool.
	 */
	int count_razdel=15;
	private ArrayList<String> listRazdel;
	private ArrayList<Integer> idRazdel;
	EditText eYear;
	EditText eComment;
	/**
	 * Index i matches general._id = i in the query.
	 */
	final boolean[] mBool = new boolean[8]; 
	String Query;
	/**
	 * Nominal spinner position p selects entry p-1, since position 0 means no filter; for example,
	 * position 4 gives "5".
	 */
	String[] nValueInt={"1", "2", "3", "5", "10", "25", "40", "50", "100", "200", "500", "1000", "2000", "2500", "5000"};
	boolean b_rar=true;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
 
        sRazdel = findViewById(R.id.spinRazdel);
        sValue = findViewById(R.id.spinValue);
        sNominal = findViewById(R.id.spinNominal);
        sSplav =  findViewById(R.id.spinSplav);
        
        eYear = findViewById(R.id.editYear);
        eComment = findViewById(R.id.editComment);
        listRazdel = new ArrayList<String>();
        idRazdel = new ArrayList<Integer>();
        
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        
	    mBool[0]=sp.getBoolean(getString(R.string.APP_PREFERENCES_SPEECHES), true);
	    mBool[1]=sp.getBoolean(getString(R.string.APP_PREFERENCES_PRUSSIA), true);
	    mBool[2]=sp.getBoolean(getString(R.string.APP_PREFERENCES_MOLDOVA), true);
	    mBool[3]=sp.getBoolean(getString(R.string.APP_PREFERENCES_GEORGIA), true);
	    mBool[4]=sp.getBoolean(getString(R.string.APP_PREFERENCES_POLAND), true);
	    mBool[5]=sp.getBoolean(getString(R.string.APP_PREFERENCES_POLRUS), true); 
	    mBool[6]=sp.getBoolean(getString(R.string.APP_PREFERENCES_FINLAND), true); 
	    mBool[7]=sp.getBoolean(getString(R.string.APP_PREFERENCES_GERMANY), true);
	    
	    b_rar = sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true);
        
	    // "Any" occupies position 0, so section position p maps to idRazdel.get(p-1).
	    listRazdel.add(getResources().getString(R.string.any));
	    
	    count_razdel =8;
        for (int i=0; i<count_razdel; i++) {
            if (mBool[i]) {
                      idRazdel.add(i);
                      // razdel_style is read at i+1, one past the section index.
                      listRazdel.add(getResources().getStringArray(R.array.razdel_style)[i+1]);
                     }
          }
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
        		android.R.layout.simple_spinner_item, listRazdel);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
        		this, R.array.monet_style, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
        		this, R.array.nominal_style, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
        		this, R.array.nSplav, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      
       
        sRazdel.setAdapter(adapter);
        sValue.setAdapter(adapter1);
        sNominal.setAdapter(adapter2);
        sSplav.setAdapter(adapter3);
        Query="";
    }
	  
	public void button_Click(View view)	{
        // A section condition is always added first, so each later filter can start with " and ".
        Query = " where ";
        
        if (sRazdel.getSelectedItemPosition()>0)
        Query += "general._id="+Integer.toString(idRazdel.get(sRazdel.getSelectedItemPosition()-1)); 
        else
          {Query += "(general._id=-1";
           for (int i=0; i<count_razdel; i++) {
       	    	   if (mBool[i]) {
       	    		   Query += " or ";
       	    		   Query += "general._id="+Integer.toString(i);
       	    	   }
          }
        Query +=")";
        }
        if (sNominal.getSelectedItemPosition()>0){
       	    Query+=" and ";
       	    Query += "monets.nominal="+nValueInt[sNominal.getSelectedItemPosition()-1];
         }
        if (sValue.getSelectedItemPosition()>0){
      	    Query+=" and ";
      	    // Positions 1 to 3 test value = 0, value > 0 and value > 1.
      	    switch (sValue.getSelectedItemPosition()) {
              case 1:
                    Query += "monets.value=0";
                  break;
              case 2:
             	    Query += "monets.value>0";
                  break;
              case 3:
                    Query += "monets.value>1";
                  break;
               default:
            	    break;
              }
        }
        // Quotes in user input are doubled so they stay inside the SQL literal
        if(!eYear.getText().toString().equals("")) {
        	// The year is compared as a string literal, not a number.
        	Query +=" and monets.year='";
        	Query += eYear.getText().toString().replace("'", "''");
        	Query +="' ";
        }
        if(!eComment.getText().toString().equals("")) {
        	Query +=" and (monets.coment LIKE '%";
        	Query += eComment.getText().toString().replace("'", "''");
        	Query +="%') ";
        }
        
        
        // When the rarity preference is off, rows with raritet equal to 2 are excluded.
        if (!b_rar) Query +=" and raritet!=2 ";
        
        
        if (sSplav.getSelectedItemPosition()>0){
   	    	     // Alloy is matched by substring, so a mixed alloy string can match more than one
   	    	     // choice.
   	    	     switch (sSplav.getSelectedItemPosition()) {
                   case 1:
                	    Query += " and monets.splav LIKE '%Cu%'";
                       break;
                   case 2:
                 	    Query += " and monets.splav LIKE '%Ag%'";
                       break;
                   case 3:
                 	    Query += " and monets.splav LIKE '%Au%'";
                       break;
                    default:
                 	    break;
                    }
   	    	     
      }
        // The sort preference indexes these five orders. A stored value outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
        String[] zOrderBy = {"monets.nominal ASC, monets.year ASC, monets._id ASC, monets.name_ru ASC", "monets.year ASC,monets.nominal ASC, monets._id ASC,monets.name_ru ASC", 
        		"monets.year DESC,monets.nominal ASC, monets._id DESC,monets.name_ru ASC","monets.name_ru ASC,monets.nominal ASC,monets.year ASC",
        		"monets.value DESC,monets.nominal ASC, monets.year ASC, monets._id ASC, monets.name_ru ASC"};
        
       int k= Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));//получить типа сортировки из настроек приложения
       Query+=" ORDER BY "+zOrderBy[k];
       Intent intent = new Intent(this, SearchActivity.class);
       
       // SearchActivity reads the clause under this key.
       intent.putExtra("an.osintsev.region.sql_query", Query);
       startActivity(intent);
  }
}
