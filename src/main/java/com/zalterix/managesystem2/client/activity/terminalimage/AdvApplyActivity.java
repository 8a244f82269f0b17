/*
 * Builds and submits an advertising supply order: a table of rows, each with a material, two
 * dropdown codes and four free-text cells, plus a chain of up to three approvers, all sent through
 * SOAP calls. onCreate fetches a new order code, adds the first row and loads the dropdown
 * options; each handler's onResult reads the result list from index 1 onward. Approvers are picked
 * per slot: loadDealers fetches candidates, showCheckPersonDialog writes the chosen one into that
 * slot's text and id fields, and showCheckedPersonDialog joins the names into checkedPersonText.
 * saveOrder reads the table back by child position, so the cell order built in addRow (delete icon
 * 0, material 1, spinners 2 and 3, edits 4 to 7) must stay in step with it. The lists, ids,
 * requestParams and orderDetail are mutable fields shared by every call and rebuilt as each
 * request starts or returns.
 */
package com.zalterix.managesystem2.client.activity.terminalimage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.managesystem2.client.R;
import com.zalterix.managesystem2.client.adapter.CheckPersonAdapter;
import com.zalterix.managesystem2.client.adapter.MaterialAdapter;
import com.zalterix.managesystem2.client.activity.BaseActivity;
import com.zalterix.managesystem2.client.util.AppHelper;
import com.zalterix.managesystem2.client.util.SoapClient;
import com.zalterix.managesystem2.client.model.CheckedPersonEntity;
import com.zalterix.managesystem2.client.model.MaterialEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdvApplyActivity extends BaseActivity {
	private ArrayAdapter firstAdapter;
	private ArrayAdapter secondAdapter;
	private ImageView newRowDeleteIcon;
	ImageView rowDeleteIcon;
	private ImageView addRowIcon;
	private Spinner firstSpinner;
	private Spinner secondSpinner;
	private Button returnButton;
	private TextView titleText;
	/**
	 * Read in onCreate from the measured size of the table's first child; columnWidth becomes the
	 * fixed width of the spinner and edit cells that addRow creates.
	 */
	private int rowHeight;
	private int columnWidth;
	Dialog chooseDialog;
	Dialog checkedPersonDialog;
	CheckPersonAdapter adapter;
	MaterialAdapter materialAdapter;
	/**
	 * Each element is a String[] of {code, label}, and index 0 is a blank placeholder pair; a
	 * spinner's selected position is used directly as an index into these lists, so the adapters
	 * must keep the same order.
	 */
	List firstOptions;
	List secondOptions;
	String dealerId;
	String dealerName;
	String orderCode;
	private Button applyButton;
	HashMap requestParams;
	List personGroups;
	List checkPersonList;
	List materialList;
	/**
	 * -1 means no row is selected; the current value is passed to setCheckedPosition as the
	 * previous position, and it is set back to -1 whenever a chooser closes.
	 */
	int selectedPersonIndex = -1;
	int selectedMaterialIndex = -1;
	private TextView orderCodeText;
	private TextView dealerNameText;
	CheckedPersonEntity checkPerson;
	MaterialEntity material;
	TextView personOneText;
	TextView personTwoText;
	TextView personThreeText;
	Button returnAdvButton;
	Button sureButton;
	Button clearButton;
	TextView checkedPersonText;
	/**
	 * One of "b", "c" or "d": it picks which approver slot the chooser fills and is also sent to
	 * the service as approvekind.
	 */
	String checkSlot;
	/**
	 * Comma-joined approver ids, rebuilt on each choice and sent with the order.
	 */
	String checkPersonIds;
	String personOneId;
	String personTwoId;
	String personThreeId;
	String materialKind = "customadvertisematerial";
	/**
	 * Built by saveOrder as the row encoding for the order request; it must be empty before each
	 * build because saveOrder appends to it.
	 */
	String orderDetail = "";
	private TextView materialNameText = null;
	EditText addressEdit;
	EditText contactEdit;
	/**
	 * Child 0 is the header row, and data rows start at index 1, which is why every loop over the
	 * table starts at 1.
	 */
	TableLayout advTable;
	//选择审核人弹出窗口
	static void showCheckPersonDialog(final AdvApplyActivity activity) {
        // Builds a non-cancelable list of checkPersonList; the new adapter is stored on the
        // activity because the choose handler below reads the check state back from it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_checkperson, null);
        ListView listView = (ListView) layout.findViewById(R.id.lv_choose_checkperson);
        Button buttonReturn = (Button) layout.findViewById(R.id.btnReturnChoose);
        Button buttonChoose = (Button) layout.findViewById(R.id.btnChooseCheck);
        activity.adapter = new CheckPersonAdapter(activity.checkPersonList, activity);
        listView.setAdapter(activity.adapter);
        builder.setCancelable(false);
        builder.setView(layout);
        activity.chooseDialog = builder.create();
        activity.chooseDialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping the row that is already selected does nothing; otherwise the adapter
                // gets both the new and the old position so it can move the check mark.
                if (position == activity.selectedPersonIndex) {
                    return;
                } else {
                	activity.adapter.setCheckedPosition(position, activity.selectedPersonIndex);
                	activity.selectedPersonIndex = position;
                }

            }
        });
        buttonChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckedPersonEntity mode;
                // Only a person whose entity is marked checked is applied; if none is checked, the
                // dialog stays open.
                for (int i = 0; i < activity.adapter.getCount(); i++) {
                    mode = (CheckedPersonEntity) activity.adapter.getPersons().get(i);
                    if (mode.isChecked()) {
                        switch (activity.checkSlot) {
                            // Slot "b" always takes the id, while slots "c" and "d" keep their
                            // previous id when the chosen person has an empty one.
                            case "b":
                            	activity.personOneText.setText(mode.getEmployeeName());
                            	activity.personOneId = mode.getEmployeeId();
                                break;
                            case "c":
                            	activity.personTwoText.setText(mode.getEmployeeName());
                                if (!TextUtils.isEmpty(mode.getEmployeeId())) {
                                	activity.personTwoId = mode.getEmployeeId();
                                }
                                break;
                            case "d":
                            	activity.personThreeText.setText(mode.getEmployeeName());
                                if (!TextUtils.isEmpty(mode.getEmployeeId())) {
                                	activity.personThreeId = mode.getEmployeeId();
                                }
                                break;
                            default:
                                break;

                        }
                        // Ids are joined from the filled slots, for example personOneId "11" and
                        // personTwoId "22" with no third id give "11,22", and only "11" gives
                        // "11".
                        if (!TextUtils.isEmpty(activity.personThreeId)) {
                        	activity.checkPersonIds = activity.personOneId + "," +activity. personTwoId + "," + activity.personThreeId;
                        }
                        if (!TextUtils.isEmpty(activity.personTwoId) && TextUtils.isEmpty(activity.personThreeId) ){
                        	activity.checkPersonIds = activity.personOneId + "," + activity.personTwoId;
                        }
                        if (TextUtils.isEmpty(activity.personTwoId) && TextUtils.isEmpty(activity.personThreeId)){
                        	activity.checkPersonIds = activity.personOneId;
                        }
                        // Resetting the index lets the next chooser start with no previous
                        // selection to clear.
                        activity.selectedPersonIndex = -1;
                        activity.chooseDialog.dismiss();

                    }
                }
            }
        });
        buttonReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Closing without choosing also resets the index, so a stale position is not
            	// passed to the next adapter.
            	activity.selectedPersonIndex = -1;
            	activity.chooseDialog.dismiss();
            }
        });

    }
	//已选择审核人弹出窗口
	static void showCheckedPersonDialog(final AdvApplyActivity activity) {
        // Each call inflates a fresh view and points the three slot fields at its text views, so
        // showCheckPersonDialog writes into whichever summary dialog is currently open.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_checked_person, null);
        builder.setView(view);
        activity.checkedPersonDialog = builder.create();
        activity.checkedPersonDialog.setCancelable(false);
        activity.checkedPersonDialog.show();
        activity.personOneText = (TextView) view.findViewById(R.id.tv_checked_person_one);
        activity.personTwoText = (TextView) view.findViewById(R.id.tv_checked_person_two);
        activity.personThreeText = (TextView) view.findViewById(R.id.tv_checked_person_three);
        activity.returnAdvButton = (Button) view.findViewById(R.id.btnReturnAdv);
        activity.sureButton = (Button) view.findViewById(R.id.btnSureAdv);
        activity.clearButton = (Button) view.findViewById(R.id.btnClearAdv);
        //加载已选审核人
        if (activity.checkedPersonText.getText().length() > 0) {
        	String[] checkPersonSrt = activity.checkedPersonText.getText().toString().split(",");
        	switch (checkPersonSrt.length) {
         	case 1:
         		if (!TextUtils.isEmpty(checkPersonSrt[0])){
         			activity.personOneText.setText(checkPersonSrt[0]);
         		}
         		break;
         	case 2:
         		if ((!TextUtils.isEmpty(checkPersonSrt[0]))){
         			activity.personOneText.setText(checkPersonSrt[0]);
         		}
         		if ((!TextUtils.isEmpty(checkPersonSrt[1]))) {
         			activity.personTwoText.setText(checkPersonSrt[1]);
         		}
         		break;
         	case 3:
         		if ((!TextUtils.isEmpty(checkPersonSrt[0]))){
         			activity. personOneText.setText(checkPersonSrt[0]);
         		}
         		if ((!TextUtils.isEmpty(checkPersonSrt[1]))){
         			activity.personTwoText.setText(checkPersonSrt[1]);
         		}
         		if (!TextUtils.isEmpty(checkPersonSrt[2])) {
         			activity.personThreeText.setText(checkPersonSrt[2]);
         		}
         		break;
         	default:
         		break;
         	}
        }
        // Slot one has no precondition and asks the service for candidates of kind "b".
        activity.personOneText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	activity.checkSlot = "b";
            	loadDealers(activity, activity.checkSlot);
            }
        });
        activity.personTwoText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// the previous approver has to be chosen first
            	if (activity.personOneText.getText().toString().length() > 0) {
            		activity.checkSlot = "c";
            		loadDealers(activity, activity.checkSlot);
            	} else {
            		Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.i18_choose_last_checked), Toast.LENGTH_SHORT).show();
            	}
            	
            }
        });
        activity.personThreeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// As with slot two, the third slot can only be chosen once the slot before it has
            	// a name.
            	if (activity.personTwoText.getText().toString().length() > 0) {
            		activity.checkSlot = "d";
            		loadDealers(activity, activity.checkSlot);
            	} else {
            		Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.i18_choose_last_checked), Toast.LENGTH_SHORT).show();
            	}
            	
            }
        });
        activity.sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Names are joined in slot order, so slots "A", "B" and "" give "A,B"; with all
            	// slots empty the summary is cleared, which then blocks submission.
            	String personName = null;
            	if (activity.personOneText.getText().toString().length() > 0) {
            		personName = activity.personOneText.getText().toString();
            	}
            	if (activity.personTwoText.getText().toString().length() > 0) {
            		personName = personName + "," + activity.personTwoText.getText().toString();
            	}
            	if (activity.personThreeText.getText().toString().length() > 0) {
            		personName = personName + "," + activity.personThreeText.getText().toString();
            	}
            	if (personName != null && personName.length() > 0) {
            		activity.checkedPersonText.setText(personName);
            	} else {
            		activity.checkedPersonText.setText("");
            	}
            	activity.checkedPersonDialog.dismiss();
            }
        });
        activity.clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Empties the slots and their ids; checkPersonIds and checkedPersonText keep their
            	// values until another choice or a press of the confirm button.
            	activity.personOneText.setText("");
            	activity.personTwoText.setText("");
            	activity.personThreeText.setText("");
            	activity.personOneId = activity.personTwoId = activity.personThreeId = null;
            }
        });
        activity.returnAdvButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	activity.checkedPersonDialog.dismiss();
            }
        });
    }
	//加载物料
	static void loadMaterials(final AdvApplyActivity activity, final TextView view) {
		// Shows dialog id 0, which onStart removes once the response starts to be handled.
		activity.showDialog(0);
		// requestParams is replaced on every call, so each request carries only its own keys.
		activity.requestParams = new HashMap();
        activity.requestParams.put("serviceToken", AppHelper.cachedString);
        activity.requestParams.put("materialKind", activity.materialKind);
		Log.i("result", "start");

		// The callback supplies onStart, onResult and onRetry; onRetry repeats the whole load with
		// the same target cell.
		Handler materialsHandler = SoapClient.createResultHandler(activity, new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				activity.removeDialog(0);
			}

			@Override
			public void onResult(List result) {
				// materialList is replaced on every load, and saveOrder maps row names back to ids
				// using only this latest list.
				activity.materialList = new ArrayList();
                // Each line after index 0 has the form "name;code;id" with an optional fourth type
                // part; for example "Poster;P01;17" gives name Poster, code P01, id 17 and type
                // "", and empty parts leave that field unset.
                for (int i = 1; i < result.size(); i++) {
                    String[] materialTemp = ((String) result.get(i)).split(";");
                    activity.material = new MaterialEntity();
                    activity.material.setChecked(false);
                    if (!TextUtils.isEmpty(materialTemp[0])) {
                    	activity.material.setMaterialName(materialTemp[0]);
                    }
                    if (!TextUtils.isEmpty(materialTemp[1])) {
                    	activity.material.setMaterialCode(materialTemp[1]);
                    }
                    if (!TextUtils.isEmpty(materialTemp[2])) {
                    	activity.material.setMaterialId(materialTemp[2]);
                    }
                    if (materialTemp.length == 4) {
                    	if (!TextUtils.isEmpty(materialTemp[3])) {
                    		activity.material.setMaterialType(materialTemp[3]);
                    	}
                    } else {
                    	activity.material.setMaterialType("");
                    }
                    activity.materialList.add(activity.material);
                }
                // The chooser opens only after the list is built, so it always shows the freshly
                // loaded materials.
                showChooseMaterialDialog(activity, view);
			}

			@Override
			public void onRetry() {
				loadMaterials(activity, view);
			}
		}, true);
		
		SoapClient.callSoapAsync(activity.getApplicationContext(), 
				activity.getString(R.string.app_service_material),
				"GetMaterialinfoPaginationBySelect", activity.requestParams, materialsHandler);
	}
	
	
	static void showChooseMaterialDialog(final AdvApplyActivity activity, TextView view) {
		// The cell to fill is captured in finalView so the choose button writes the chosen name
		// into the row that opened this dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		final TextView finalView = view;
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_material, null);
        builder.setView(layout);
        final Dialog chooseMaterialDialog = builder.create();
        // Starts each chooser with no selection, because a new adapter is built with nothing
        // checked.
        activity.selectedMaterialIndex = -1;
        chooseMaterialDialog.show();
        ListView materialListView = (ListView) layout.findViewById(R.id.lv_choose_material);
        activity.materialAdapter = new MaterialAdapter(activity.materialList, activity);
        materialListView.setAdapter(activity.materialAdapter);
        materialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Same single-selection rule as the approver list: a repeat tap is ignored, and
                // otherwise the old and new positions go to the adapter.
                if (position == activity.selectedMaterialIndex) {
                    return;
                } else {
                	activity.materialAdapter.setCheckedPosition(position, activity.selectedMaterialIndex);
                	activity.selectedMaterialIndex = position;
                }

            }
        });
        Button buttonChooseMaterial = (Button) layout.findViewById(R.id.btnChooseMaterial);
        Button buttonReturnMaterial = (Button) layout.findViewById(R.id.btnReturnMaterial);
        buttonChooseMaterial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MaterialEntity mode;
                // Only the material's name is stored in the row; saveOrder later finds the id by
                // comparing names, and if nothing is checked the dialog stays open.
                for (int i = 0; i < activity.materialAdapter.getCount(); i++) {
                    mode = activity.materialAdapter.getMaterial(i);
                    if (mode.isChecked()) {
                    	finalView.setText(mode.getMaterialName());
                    	chooseMaterialDialog.dismiss();
                    	activity.selectedMaterialIndex = -1;
                    }
                }
           	
            }
        });
        buttonReturnMaterial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	chooseMaterialDialog.dismiss();
            	activity.selectedMaterialIndex = -1;
            }
        });
    }
	static void loadDealers(final AdvApplyActivity activity, final String approveKind) {
		// Both candidate collections are emptied before the request, so a repeated load or a retry
		// does not add duplicate people.
		activity.personGroups.clear();
		activity.checkPersonList = new ArrayList();
		activity.showDialog(0);
		 
		activity.requestParams = new HashMap();
        activity.requestParams.put("serviceToken", AppHelper.cachedString);
        activity.requestParams.put("approvekind", approveKind);
		Log.i("result", "start");

		Handler dealersHandler = SoapClient.createResultHandler(activity, new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				activity.removeDialog(0);
			}

			@Override
			public void onResult(List result) {
				// Each result line after index 0 is split on spaces into entries of the form
				// "id,name" with an optional ",company"; for example "5,N1,C1 6,N2" gives two
				// people, and only the first gets a company.
				for (int i = 1; i < result.size(); i++) {
                    activity.personGroups.add(((String) result.get(i)).split(" "));
                }

                for (int i = 0; i < activity.personGroups.size(); i++) {
                    String[] group = (String[]) activity.personGroups.get(i);
                    for (int j = 0; j < group.length; j++) {
                        String str = group[j];
                        String[] personTemp = str.split(",");
                        activity.checkPerson = new CheckedPersonEntity();
                        activity.checkPerson.setChecked(false);
                        activity.checkPerson.setEmployeeId(personTemp[0]);
                        activity.checkPerson.setEmployeeName(personTemp[1]);
                        if (personTemp.length == 3) {
                            if (TextUtils.isEmpty(personTemp[2])) {
                            	activity.checkPerson.setCompanyName("");
                            } else {
                            	activity.checkPerson.setCompanyName(personTemp[2]);
                            }
                        }
                        activity.checkPersonList.add(activity.checkPerson);
                    }
                }
                // The chooser opens once every group has been flattened into checkPersonList.
                showCheckPersonDialog(activity);
			}

			@Override
			public void onRetry() {
				loadDealers(activity, approveKind);
			}
		}, true);
		
		SoapClient.callSoapAsync(activity.getApplicationContext(), 
				activity.getString(R.string.app_service_dealer),
				"GetApprovePrivilegeEmployee", activity.requestParams, dealersHandler);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dealer_advapplyfor);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);   
        // The dealer name is shown here and later passed on to the picture upload screen, while
        // the dealer id is sent with the order.
        dealerName = getIntent().getStringExtra("dealer");
        dealerId = getIntent().getStringExtra("dealerid");
        advTable = (TableLayout) findViewById(R.id.tl_adv);
        // The header row is measured here, and its width becomes the column width for the cells
        // that addRow creates.
        TableRow table = (TableRow) advTable.getChildAt(0);
        rowHeight = table.getMeasuredHeight();
        columnWidth = table.getMeasuredWidth();
        addressEdit = (EditText) findViewById(R.id.edit_address);
        contactEdit = (EditText) findViewById(R.id.edit_contact);
        dealerNameText = (TextView) findViewById(R.id.tv_apply_dealername);
        dealerNameText.setText(dealerName);
        orderCodeText = (TextView) findViewById(R.id.tv_ordercode_adv);
        checkedPersonText = (TextView) findViewById(R.id.tv_checked_person);
        checkedPersonText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	showCheckedPersonDialog(AdvApplyActivity.this);
            	

            }
        });
        
        applyButton = (Button) findViewById(R.id.btnAdvApply);
        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Submission requires at least one approver name in the summary; orderDetail is
            	// cleared right after because saveOrder has already put its value into
            	// requestParams.
            	if (checkedPersonText.getText().length() > 0) {
            		saveOrder(AdvApplyActivity.this);
            		orderDetail = "";
            	} else {
            		Toast.makeText(getApplicationContext(), getString(R.string.i18_cannot_empty_checked), Toast.LENGTH_SHORT).show();
            	}
            }
        });
        
        addRowIcon = (ImageView) findViewById(R.id.img_addRow);
        addRowIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new row is only added once the last row has a material, so every earlier row
				// has been filled in.
				TableRow rowLast = (TableRow) advTable.getChildAt(advTable.getChildCount()-1);
	        	TextView textView = (TextView) rowLast.getChildAt(1);
	        	if (TextUtils.isEmpty(textView.getText().toString())) {
	        		Toast.makeText(getApplicationContext(), getString(R.string.i18_choose_material_first), Toast.LENGTH_SHORT).show();
	        	} else {
	        		addRow();
					// After adding a row, listeners are bound again on every data row, including
					// older ones, because rows after the first get their delete and material-cell
					// listeners only here.
					for (int i = 1; i < advTable.getChildCount(); i++ ) {
			        	TableRow row = (TableRow) advTable.getChildAt(i);
			        	final TextView materialNameView = (TextView) row.getChildAt(1);
			        	final Spinner spinner1 = (Spinner) row.getChildAt(2);
			        	final Spinner spinner2 = (Spinner) row.getChildAt(3);
			        	final TableRow childAt = (TableRow) advTable.getChildAt(i);
			        	//绑定删行事件
			        	rowDeleteIcon = (ImageView) row.getChildAt(0);
			        	rowDeleteIcon.setOnClickListener(new View.OnClickListener() {
			        		@Override
			        		public void onClick(View v) {
			        			// Deleting is refused when only the header and one data row
			        			// remain, so the table always keeps at least one row to fill.
			        			if (advTable.getChildCount() > 2) {
			        				advTable.removeView(childAt);
			        			}
			        			clearEditFocus();
			        		}
			        	});
			        	
			        	spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			        		@Override
			        		public void onItemSelected(AdapterView<?> parent, View view,
			        				int position, long id) {
			        			spinner2.setSelection(position);
			        		}

			        		@Override
			        		public void onNothingSelected(AdapterView<?> parent) {
			        			
			        		}
			        	});
			        	spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			        		@Override
			        		public void onItemSelected(AdapterView<?> parent, View view,
			        				int position, long id) {
			        			spinner1.setSelection(position);
			        		}

			        		@Override
			        		public void onNothingSelected(AdapterView<?> parent) {
			        			
			        		}
			        	});
			        	
			        	// Tapping a row's material cell loads the materials again and opens the
			        	// chooser for that cell.
			        	materialNameView.setOnClickListener(new View.OnClickListener() {
			        		
			        		@Override
			        		public void onClick(View v) {
			        			loadMaterials(AdvApplyActivity.this, materialNameView);
			        			clearEditFocus();
			        		}
			        	});
			        }
	        	}
				
			}
		});
        
        returnButton = (Button) findViewById(R.id.btnreturn);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tvtitle);
        titleText.setText(getString(R.string.i18_adv_apply));
        // personGroups must exist before loadOrderCode, which clears it; addRow must also run
        // before loadDropdowns so that firstSpinner and secondSpinner point at a row when the
        // options arrive.
        personGroups = new ArrayList();
        loadOrderCode();//加载订单号
        addRow();//加载第一行
        loadDropdowns();//加载下拉框
    }
    
    final void clearEditFocus() {
        // Columns 4 to 7 of each data row are the EditText cells created in addRow, so the casts
        // hold only while that layout is kept.
        for(int i = 1; i < advTable.getChildCount(); i++) {    
    		TableRow currentRow = (TableRow) advTable.getChildAt(i);
    		for(int j = 4; j < currentRow.getChildCount(); j++) {
    			EditText edit = (EditText) currentRow.getChildAt(j);
    			edit.clearFocus();
    		}
    	}
	}
    private void loadDropdowns() {
		showDialog(0);
		requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "start");
	
		Handler dropdownsHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				removeDialog(0);
			}
	
			@Override
			public void onResult(List result) {
					// The placeholder pair at index 0 gives each spinner a blank first choice, and
					// it also keeps both lists non-empty, so both adapters are always built.
					firstOptions = new ArrayList();
					firstOptions.add(new String[]{" ", " "});
					secondOptions = new ArrayList();
					secondOptions.add(new String[]{" ", " "});
					// j ends at the index of the last ";;" line, which splits the lines into the
					// first list (before it) and the second list (after it); with no such line, j
					// stays 0 and every line goes to the second list.
					int j = 0;
					for(int i = 1; i < result.size(); i++) {
						if(((String)result.get(i)).equals(";;")) {
							j = i;
						}
					}
					for(int i = 1; i < result.size(); i++) {
						if(i < j) {
							// Each line holds "code;label" entries separated by "||"; for example
							// lines "A;Alpha||B;Beta", ";;" and "X;Ex" give first options A and B
							// and second option X.
							String[] temp = ((String)result.get(i)).split("\\|\\|");
							for(int m = 0; m < temp.length; m++ ) {
								// Splitting with a limit of -1 keeps trailing empty parts, so an
								// entry such as "A;" is found to have an empty label and is
								// skipped.
								if(!TextUtils.isEmpty(temp[m].split(";", -1)[0]) && !TextUtils.isEmpty(temp[m].split(";", -1)[1])) {
									firstOptions.add(new String[]{temp[m].split(";")[0],temp[m].split(";")[1]});
								}
							}
						} else if(i > j) {
							String[] temp = ((String)result.get(i)).split("\\|\\|");
							for(int m = 0; m < temp.length; m++ ) {
								if(!TextUtils.isEmpty(temp[m].split(";", -1)[0]) && !TextUtils.isEmpty(temp[m].split(";", -1)[1])) {
									secondOptions.add(new String[]{temp[m].split(";")[0],temp[m].split(";")[1]});
								}
							}
						}
					}
					
					if(firstOptions.size()>0) {
						List firstNames = new ArrayList();
						for(int k = 0; k < firstOptions.size(); k ++) {
							firstNames.add(((String[])firstOptions.get(k))[1]);
						}
						// The spinners show labels, while saveOrder sends the matching codes,
						// since the names and options share the same positions.
						firstAdapter = new ArrayAdapter(getApplicationContext(),R.layout.mspinnerstyle, firstNames);
						// Only the spinners of the newest row get the adapter here; rows added
						// later take firstAdapter and secondAdapter in addRow.
						firstSpinner.setAdapter(firstAdapter);
					}
					if(secondOptions.size()>0) {
						List secondNames = new ArrayList();
						for(int k = 0; k < secondOptions.size(); k ++) {
							secondNames.add(((String[])secondOptions.get(k))[1]);
						}
						secondAdapter = new ArrayAdapter(getApplicationContext(),R.layout.mspinnerstyle, secondNames);
						secondSpinner.setAdapter(secondAdapter);
					}
					
			}
	
			@Override
			public void onRetry() {
				loadDropdowns();
			}
		}, true);
		
		SoapClient.callSoapAsync(getApplicationContext(), 
				getString(R.string.app_service_material),
				"GetDropdownList", requestParams, dropdownsHandler);
			
	}
    //save order
    static void saveOrder(final AdvApplyActivity activity) {
    	//Validate input
    	//判断必填项，物料名称
    	for (int i = 1; i < activity.advTable.getChildCount(); i++) {
    		// Every data row must have a material name; the first empty one shows a message and
    		// stops the submission before anything is encoded.
    		TableRow rowTemp = (TableRow) activity.advTable.getChildAt(i);
    		TextView materialTemp = (TextView) rowTemp.getChildAt(1);
    		String materialName = materialTemp.getText().toString();
    		if (TextUtils.isEmpty(materialName)) {
    			Toast.makeText(activity, activity.getString(R.string.i18_material_cannot_empty), Toast.LENGTH_SHORT).show();
    			return;
    		}
    	}
    	//拼接orderdetail
    	for (int i = 1; i < activity.advTable.getChildCount(); i++) {
    		TableRow rowTemp = (TableRow) activity.advTable.getChildAt(i);
    		// Each row is encoded as a comma-joined value for each of columns 1 to 7 and ends with
    		// "-"; for example material id 17, first code A, a blank second choice and edits "2",
    		// "", "x", "" give "17,A, ,2, ,x, ,-".
    		for (int j = 1; j < rowTemp.getChildCount(); j++) {
    			switch(j) {
    			case 1:
    				TextView materialTemp = (TextView) rowTemp.getChildAt(1);
    				// Every material whose name equals the row text adds its id, so duplicate
    				// names add several ids and a name missing from the latest list adds none.
    				for (int k = 0; k < activity.materialList.size(); k++) {
    					if (((MaterialEntity)activity.materialList.get(k)).getMaterialName().equals(
    							materialTemp.getText().toString())) {
    						activity.orderDetail = activity.orderDetail + ((MaterialEntity)activity.materialList.get(k)).getMaterialId() + ",";	
    					}
    				}
    			break;
    			case 2:
    				Spinner spinner1Temp = (Spinner) rowTemp.getChildAt(2);
    				// A choice with a label sends its code; the placeholder's label is a single
    				// space, so it also sends its code " ", followed by a comma.
    				if(!TextUtils.isEmpty(((String[])activity.firstOptions.get(
    						spinner1Temp.getSelectedItemPosition()))[1])) {
    					activity.orderDetail = activity.orderDetail + ((String[])activity.firstOptions.get(
									spinner1Temp.getSelectedItemPosition()))[0] + ",";
    				} else {
    					activity.orderDetail = activity.orderDetail + " ,";
    				}
    			break;
    			case 3:
    				Spinner spinner2Temp = (Spinner) rowTemp.getChildAt(3);
    				if(!TextUtils.isEmpty(((String[])activity.secondOptions.get(
    						spinner2Temp.getSelectedItemPosition()))[1])) {
    					activity.orderDetail = activity.orderDetail + ((String[])activity.secondOptions.get(
									spinner2Temp.getSelectedItemPosition()))[0] + ",";
    				} else {
    					activity.orderDetail = activity.orderDetail + " ,";
    				}
    			break;
    			default:
    				EditText edit = (EditText) rowTemp.getChildAt(j);
    				if (!TextUtils.isEmpty(edit.getText().toString())) {
    					activity.orderDetail = activity.orderDetail + edit.getText().toString() + ",";
    					
    				} else {
    					activity.orderDetail = activity.orderDetail + " ,";
    				}
    			}
    		}
    		activity.orderDetail = activity.orderDetail + "-";
    		
    	}
		//提交一条广告使用申请记录
    	activity.showDialog(0);
    	// checkPersonIds comes from the approver chooser, and orderCode comes from loadOrderCode,
    	// which stays null if that call returned no lines.
    	activity.requestParams = new HashMap();
        activity.requestParams.put("serviceToken", AppHelper.cachedString);
        activity.requestParams.put("orderCode", activity.orderCode);
        activity.requestParams.put("checkPersonIds", activity.checkPersonIds);
        activity.requestParams.put("deliveryAddress", activity.addressEdit.getText().toString());
        activity.requestParams.put("contractTelephone", activity.contactEdit.getText().toString());
        activity.requestParams.put("dealerId", activity.dealerId);
        activity.requestParams.put("orderDetail", activity.orderDetail);
		Log.i("result", "start");

		Handler orderHandler = SoapClient.createResultHandler(activity, new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				activity.removeDialog(0);
			}

			@Override
			public void onResult(List result) {
				// Clearing orderDetail on success keeps the next submission from appending to this
				// encoding.
				activity.orderDetail = "";
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            	// The message shown is the service's reply at index 1; the neutral button opens
            	// the upload screen with the order code and dealer name on two lines, and both
            	// buttons close this screen.
            	builder.setTitle(activity.getString(R.string.i18_message_from_app))
            	.setMessage(((String) result.get(1)).toString())
            	.setNeutralButton(activity.getString(R.string.i18_advsupply_isupload_picture), new Dialog.OnClickListener() {					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(activity, AdvApplyUploadPicActivity.class);
						intent.putExtra("itemname", activity.orderCode + "\n" +
								 activity.dealerName);
						activity.startActivity(intent);
						activity.finish();
					}
				}).setPositiveButton(activity.getString(R.string.i18_ok), new Dialog.OnClickListener() {
            		@Override
            		public void onClick(DialogInterface dialog, int which) {
            			activity.finish();
            		}
            	});
            	AlertDialog dialog = builder.create();
            	dialog.show(); 
			}

			@Override
			public void onRetry() {
				// orderDetail is already empty here, because the click handler cleared it, so the
				// retry rebuilds the encoding from the table instead of appending to the old one.
				saveOrder(activity);
				activity.orderDetail = "";
			}
		}, true);
		SoapClient.callSoapAsync(activity.getApplicationContext(), 
				activity.getString(R.string.app_service_material),
				"SaveAdvertisesupplyOrder", activity.requestParams, orderHandler);
    }
    
    private void loadOrderCode() {
    	personGroups.clear();
		showDialog(0);
		requestParams = new HashMap();
        requestParams.put("serviceToken", AppHelper.cachedString);
		Log.i("result", "start");

		Handler orderHandler = SoapClient.createResultHandler(this, new SoapClient.ResultCallback() {
			@Override
			public void onStart() {
				removeDialog(0);
			}

			@Override
			public void onResult(List result) {
				// The lines after index 0 are copied, and the first one becomes the order code
				// that is shown, sent with the order and passed on to the upload screen.
				List onlyOrderCode = new ArrayList();
				for (int i = 1; i < result.size(); i++) {
					onlyOrderCode.add(result.get(i));
				}
				if (onlyOrderCode.size() > 0) {
					orderCode = (String) onlyOrderCode.get(0);
					orderCodeText.setText(orderCode);
				}
			}

			@Override
			public void onRetry() {
				loadOrderCode();
			}
		}, true);
		SoapClient.callSoapAsync(getApplicationContext(), 
				getString(R.string.app_service_material),
				"GetNewAdvertistsupplyOrderCode", requestParams, orderHandler);
	}
    
    public final void addRow () {
    	// Builds the eight cells in the fixed order that saveOrder, clearEditFocus and the add-row
    	// handler read back by index.
    	TableRow row = new TableRow(this);
    	for (int i = 0; i < 8; i++) {
    		TableRow.LayoutParams params;
    		switch (i) {
    		case 0:
    			// The delete icon gets no listener here; the add-row handler binds one, so the
    			// first row cannot be deleted until a second row exists.
    			newRowDeleteIcon = new ImageView(this);
    			params = new TableRow.LayoutParams(
    					TableRow.LayoutParams.WRAP_CONTENT ,
    					TableRow.LayoutParams.MATCH_PARENT);
    			newRowDeleteIcon.setImageResource(R.drawable.deleterow);
    			newRowDeleteIcon.setPadding(10, 10, 10, 10);
    			row.addView(newRowDeleteIcon, params);
    		break;
    		case 1:
    			
    			materialNameText = new TextView(this);
    			TableRow.LayoutParams params1 = new TableRow.LayoutParams(
    					TableRow.LayoutParams.WRAP_CONTENT ,
    					TableRow.LayoutParams.MATCH_PARENT);
    			materialNameText.setLayoutParams(params1);
    			materialNameText.setPadding(10, 10, 10, 10);
    			// Only the first data row, added while the table holds just the header, gets its
    			// material listener here; later rows get theirs from the add-row handler.
    			if(advTable.getChildCount() == 1) {
    				materialNameText.setOnClickListener(new View.OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						loadMaterials(AdvApplyActivity.this, materialNameText);
    					}
    				});
    			}
    			materialNameText.setGravity(Gravity.TOP);
    			materialNameText.setBackgroundResource(R.drawable.edittext_bg_round_nocorners);
    			materialNameText.setSingleLine();
    			row.addView(materialNameText);
    			
    			
            break;   			
    		case 2:
    			// firstSpinner now refers to this row's spinner, so loadDropdowns attaches its
    			// adapter to the newest row; until that call returns, firstAdapter is null.
    			firstSpinner = new Spinner(this);
    			firstSpinner.setGravity(Gravity.TOP);
    			params = new TableRow.LayoutParams(
    					TableRow.LayoutParams.WRAP_CONTENT,
    					TableRow.LayoutParams.MATCH_PARENT);
    			params.width = columnWidth;
    			firstSpinner.setBackgroundResource(R.drawable.spinner_selector_white);
    			firstSpinner.setAdapter(firstAdapter);
    			row.addView(firstSpinner, params);
    		break;
    		case 3:
    			secondSpinner = new Spinner(this);
    			secondSpinner.setGravity(Gravity.TOP);
    			params = new TableRow.LayoutParams(
    					TableRow.LayoutParams.WRAP_CONTENT,
    					TableRow.LayoutParams.MATCH_PARENT);
    			params.width = columnWidth;
    			secondSpinner.setBackgroundResource(R.drawable.spinner_selector_white);
    			secondSpinner.setAdapter(secondAdapter);
    			row.addView(secondSpinner, params);
    		break;
    		case 4:
    		case 5:
    		case 6:
    		case 7:
    			// Cells 4 to 7 are single-line free-text fields, and saveOrder sends " " for each
    			// one left empty.
    			EditText edit = new EditText(this);
    			params = new TableRow.LayoutParams(
    					TableRow.LayoutParams.WRAP_CONTENT,
    					TableRow.LayoutParams.MATCH_PARENT);
    			params.width = columnWidth;
    			edit.setGravity(Gravity.TOP);
    			edit.setBackgroundResource(R.drawable.edittext_bg_round_nocorners);
    			edit.setSingleLine();
	    		row.addView(edit, params);
    		break;
	    	}
    	}
    	// Focus is cleared on the existing rows before the new one is added, so no older edit
    	// field keeps focus.
    	clearEditFocus();
		advTable.addView(row);
    }
}
