/*
 * Screen for viewing and editing the user's basic dating profile. onCreate binds the rows, then
 * getLoveDetails posts the user id from preferences and fills both the TextViews and the coded
 * fields (birthday, education, income bounds, house, car, marriage) from the response. Clicking a
 * row opens a picker or edit dialog that rewrites that row's TextView and, for coded rows, the
 * matching field. The title-bar menu runs update, which posts the coded fields, the trimmed text
 * of the free-text rows and a comma-joined label built from what the rows show, then closes the
 * screen on success.
 */
package com.obdetor.ylplatform.love;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.net.AsynHttpRequest;
import com.obdetor.ylplatform.net.JsonHttpRepSuccessListener;
import com.obdetor.ylplatform.response.LoveDetailsResponse;
import com.obdetor.ylplatform.response.StrTypesResponse;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.SelectAreaDialog;
import com.obdetor.ylplatform.view.SelectDateDialog;
import com.obdetor.ylplatform.view.SelectEditDialog;
import com.obdetor.ylplatform.view.SelectIncomeDialog;
import com.obdetor.ylplatform.view.SelectStrTypesDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseInfoAllActivity extends BaseActivity {

    /**
     * Value views for each row. For free-text rows (star, school, company, job, hometown,
     * residence) the displayed text is exactly what update sends, and splitBase reads every one of
     * them.
     */
    private TextView tvAge, tvHeight, tvStar, tvEducation, tvSchool, tvCompany, tvJob, tvIncome, tvHouse, tvCar, tvHome,
            tvLive, tvLove;

    /**
     * Picker dialogs are built on first use by their show methods and reused after that, so a
     * picker keeps its state between openings; the edit and area dialogs are built anew on each
     * click.
     */
    private SelectDateDialog selectDateDialog;
    private SelectIncomeDialog selectIncomeDialog;
    private SelectStrTypesDialog selectStarDialog, selectEducationDialog, selectHouseDialog, selectCarDialog, selectLoveDialog;

    /**
     * Education code n maps to educations[n - 1], and showEducationDialog gives ids 1 to 7 in this
     * order. So "1" is 初中 and "7" is 博士后, and reordering the array changes both the loading and
     * the saving of this field.
     */
    private final String[] educations = {"初中", "高中", "大专", "本科", "硕士", "博士", "博士后"};
    /**
     * Only fills the star picker; the chosen name itself is saved as constellation, so the order
     * here carries no meaning.
     */
    private final String[] stars = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /**
     * Values that update sends as codes, not as display text: birthday as the date string,
     * education, house, car and marriage as string ids, income as two separate bounds. Each stays
     * null until the load succeeds or its dialog sets it.
     */
    private String birthday, education, annual_min, annual_max, house, car, marriage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_base_info_all);
        initViews();
        // Must run after initViews, because the response callback writes into the views found
        // there.
        getLoveDetails();
    }

    private void initViews() {
        setTitles("基本资料");
        // A click on this menu item reaches onClick as R.id.tv_view_title_menu and saves the form.
        setRightMenu("保存");
        tvAge = findViewById(R.id.tv_base_info_all_age);
        tvHeight = findViewById(R.id.tv_base_info_all_height);
        tvStar = findViewById(R.id.tv_base_info_all_star);
        tvEducation = findViewById(R.id.tv_base_info_all_education);
        tvSchool = findViewById(R.id.tv_base_info_all_school);
        tvCompany = findViewById(R.id.tv_base_info_all_company);
        tvJob = findViewById(R.id.tv_base_info_all_job);
        tvIncome = findViewById(R.id.tv_base_info_all_income);
        tvHouse = findViewById(R.id.tv_base_info_all_house);
        tvCar = findViewById(R.id.tv_base_info_all_car);
        tvHome = findViewById(R.id.tv_base_info_all_home);
        tvLive = findViewById(R.id.tv_base_info_all_live);
        tvLove = findViewById(R.id.tv_base_info_all_love);

        // The whole row layout is the click target, and onClick dispatches on these layout ids.
        findViewById(R.id.layout_base_info_all_age).setOnClickListener(this);
        findViewById(R.id.layout_base_info_all_height).setOnClickListener(this);
        findViewById(R.id.layout_base_info_all_star).setOnClickListener(this);
        findViewById(R.id.layout_base_info_all_education).setOnClickListener(this);
        findViewById(R.id.layout_base_info_all_school).setOnClickListener(this);
        findViewById(R.id.layout_base_info_all_company).setOnClickListener(this);
        findViewById(R.id.layout_base_info_all_job).setOnClickListener(this);
        findViewById(R.id.layout_base_info_all_income).setOnClickListener(this);
        findViewById(R.id.layout_base_info_all_house).setOnClickListener(this);
        findViewById(R.id.layout_base_info_all_car).setOnClickListener(this);
        findViewById(R.id.layout_base_info_all_home).setOnClickListener(this);
        findViewById(R.id.layout_base_info_all_live).setOnClickListener(this);
        findViewById(R.id.layout_base_info_all_love).setOnClickListener(this);
    }

    private void getLoveDetails() {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", preferences.getUserId());

        // The last lambda handles transport failures such as no network; onRequestFail handles a
        // failure reported in the response and shows its message.
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/love/loveUserInfo", map,
                LoveDetailsResponse.class,
                new JsonHttpRepSuccessListener<LoveDetailsResponse>() {
                    @Override
                    public void onRequestSuccess(LoveDetailsResponse obj, String describe) {
                        // All fields are filled inside one try. An exception on any line, such as
                        // a non-numeric education code, skips every field after it.
                        try {
                            birthday = obj.birthday;
                            if (!Utils.isEmpty(birthday)){
                                // The age is derived from the birthday string through Utils.parse
                                // and Utils.getAge and shown with 岁. update sends birthday, not
                                // this text.
                                int age = Utils.getAge(Utils.parse(birthday));
                                tvAge.setText(age + "岁");
                            }
                            // A stature of "170" shows as "170cm"; update strips the "cm" again
                            // before it sends the value.
                            tvHeight.setText(Utils.isEmpty(obj.stature) ? "" : obj.stature + "cm");
                            tvStar.setText(obj.constellation);
                            education = obj.education;
                            // Example: education "4" gives educations[3], 本科. A code of "0" or
                            // above "7" throws an index exception and lands in the catch below.
                            tvEducation.setText(Utils.isEmpty(education) ? "" : educations[Integer.valueOf(education) - 1]);
                            tvSchool.setText(obj.school);
                            tvCompany.setText(obj.company);
                            tvJob.setText(obj.job);

                            annual_min = obj.annual_min;
                            annual_max = obj.annual_max;
                            // Shows the range as "min-max万", so 10 and 20 give "10-20万". It is
                            // blank only when both bounds are empty.
                            tvIncome.setText(Utils.isEmpty(annual_min) && Utils.isEmpty(annual_max) ? "" : annual_min + "-" + annual_max + "万");

                            house = obj.house;
                            // Only "1" shows 有房. Any other value, including an empty one, shows
                            // 无房, while house keeps the raw value it received.
                            tvHouse.setText(!Utils.isEmpty(house) && house.equals("1") ? "有房" : "无房");
                            car = obj.car;
                            tvCar.setText(!Utils.isEmpty(car) && car.equals("1") ? "有车" : "无车");

                            tvHome.setText(obj.hometown);
                            tvLive.setText(obj.r_address);
                            marriage = obj.marriage;
                            tvLove.setText(getMarriageStr(marriage));
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(BaseInfoAllActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(this, "网络开小差啦"));
    }

    /**
     * Decodes the same ids that showLoveDialog assigns: "1" 离异有娃, "2" 离异无娃, "3" 未婚. Empty or
     * unknown codes give an empty label.
     */
    private String getMarriageStr(String marriage) {
        if (Utils.isEmpty(marriage)) {
            return "";
        } else if (marriage.equals("1")) {
            return "离异有娃";
        } else if (marriage.equals("2")) {
            return "离异无娃";
        } else if (marriage.equals("3")) {
            return "未婚";
        }
        return "";
    }

    /**
     * birthday takes the picked date before it is parsed. If parsing fails, the new value is still
     * kept and sent by update, but the age row keeps its old text.
     */
    private void showSelectDateDialog() {
        if (selectDateDialog == null) {
            selectDateDialog = new SelectDateDialog(this, "");
            selectDateDialog.setOnDateListener(new SelectDateDialog.OnDateListener() {
                @Override
                public void onGet(String date) {
                    try {
                        birthday = date;
                        int age = Utils.getAge(Utils.parse(birthday));
                        tvAge.setText(age + "岁");
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        selectDateDialog.show();
    }

    /**
     * Both bounds are stored exactly as the dialog gives them and are shown in the same "min-max万"
     * form that the load uses.
     */
    private void showSelectIncomeDialog() {
        if (selectIncomeDialog == null) {
            selectIncomeDialog = new SelectIncomeDialog(this);
            selectIncomeDialog.setOnAddListener(new SelectIncomeDialog.OnAddListener() {
                @Override
                public void onAddDone(String min, String max) {
                    annual_min = min;
                    annual_max = max;
                    tvIncome.setText(min + "-" + max + "万");
                }
            });
        }
        selectIncomeDialog.show();
    }

    /**
     * Builds a new dialog on each call, prefilled with the row's trimmed text. On done, only the
     * height row gets "cm" appended, so update can strip it again; the other rows store the text
     * as typed.
     */
    private void showEditDialog(String tag, TextView tv) {
        SelectEditDialog dialog = new SelectEditDialog(this, tag, tv.getText().toString().trim());
        dialog.setOnAddListener(new SelectEditDialog.OnAddListener() {
            @Override
            public void onAddDone(String content) {
                if (tv == tvHeight) {
                    tv.setText(content + "cm");
                } else {
                    tv.setText(content);
                }
            }
        });
        dialog.show();
    }

    /**
     * Only the province value p is written to the row; c, d and street are ignored. Hometown and
     * residence share this method and differ only in the view passed in.
     */
    private void showAreaDialog(TextView tv) {
        SelectAreaDialog dialog = new SelectAreaDialog(this);
        dialog.setOnPCDListener(new SelectAreaDialog.OnPCDListener() {
            @Override
            public void onGet(String p, String c, String d, String street) {
                tv.setText(p);
            }
        });
        dialog.show();
    }

    /**
     * The listener copies only the option's name, because update sends the displayed star text
     * rather than an id.
     */
    private void showStarDialog() {
        if (selectStarDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            for (String star : stars) {
                StrTypesResponse option = new StrTypesResponse();
                option.name = star;
                // The list size is read before the add, which gives 1-based ids in array order.
                option.id = String.valueOf(list.size() + 1);
                list.add(option);
            }
            selectStarDialog = new SelectStrTypesDialog(this, list, 0);
            selectStarDialog.setOnSelectTypesListener(index -> {
                StrTypesResponse option = list.get(index);
                tvStar.setText(option.name);
            });
        }
        selectStarDialog.show();
    }

    private void showEducationDialog() {
        if (selectEducationDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            for (String name : educations) {
                StrTypesResponse option = new StrTypesResponse();
                option.name = name;
                option.id = String.valueOf(list.size() + 1);
                list.add(option);
            }
            selectEducationDialog = new SelectStrTypesDialog(this, list, 0);
            selectEducationDialog.setOnSelectTypesListener(index -> {
                StrTypesResponse option = list.get(index);
                // Stores the 1-based id, which the load path turns back into a label through
                // educations[id - 1].
                education = option.id;
                tvEducation.setText(option.name);
            });
        }
        selectEducationDialog.show();
    }

    /**
     * Ids "1" and "2" become house; the load path shows 无房 for any value other than "1".
     */
    private void showHouseDialog() {
        if (selectHouseDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse option = new StrTypesResponse();
            option.name = "有房";
            option.id = "1";
            list.add(option);
            StrTypesResponse option1 = new StrTypesResponse();
            option1.name = "无房";
            option1.id = "2";
            list.add(option1);
            selectHouseDialog = new SelectStrTypesDialog(this, list, 0);
            selectHouseDialog.setOnSelectTypesListener(index -> {
                StrTypesResponse option2 = list.get(index);
                house = option2.id;
                tvHouse.setText(option2.name);
            });
        }
        selectHouseDialog.show();
    }

    /**
     * Same two-option layout as the house picker: "1" for 有车 and "2" for 无车, stored in car.
     */
    private void showCarDialog() {
        if (selectCarDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse option = new StrTypesResponse();
            option.name = "有车";
            option.id = "1";
            list.add(option);
            StrTypesResponse option1 = new StrTypesResponse();
            option1.name = "无车";
            option1.id = "2";
            list.add(option1);
            selectCarDialog = new SelectStrTypesDialog(this, list, 0);
            selectCarDialog.setOnSelectTypesListener(index -> {
                StrTypesResponse option2 = list.get(index);
                car = option2.id;
                tvCar.setText(option2.name);
            });
        }
        selectCarDialog.show();
    }

    /**
     * Ids 1 to 3 match the codes that getMarriageStr decodes, so a saved choice shows the same
     * label after the next load.
     */
    private void showLoveDialog() {
        if (selectLoveDialog == null) {
            List<StrTypesResponse> list = new ArrayList<>();
            StrTypesResponse option = new StrTypesResponse();
            option.name = "离异有娃";
            option.id = "1";
            list.add(option);
            StrTypesResponse option1 = new StrTypesResponse();
            option1.name = "离异无娃";
            option1.id = "2";
            list.add(option1);
            StrTypesResponse option2 = new StrTypesResponse();
            option2.name = "未婚";
            option2.id = "3";
            list.add(option2);
            selectLoveDialog = new SelectStrTypesDialog(this, list, 0);
            selectLoveDialog.setOnSelectTypesListener(index -> {
                StrTypesResponse response = list.get(index);
                marriage = response.id;
                tvLove.setText(response.name);
            });
        }
        selectLoveDialog.show();
    }

    /**
     * Joins the display text of each non-empty row with commas, in row order, and puts 家乡 before
     * the hometown and 现居地 before the residence. Example: rows showing only 28岁, 170cm and a
     * hometown X give "28岁,170cm,家乡X".
     */
    private String splitBase() {
        StringBuilder sb = new StringBuilder();
        String str = tvAge.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append(str).append(",");
        }
        str = tvHeight.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append(str).append(",");
        }
        str = tvStar.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append(str).append(",");
        }
        str = tvEducation.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append(str).append(",");
        }
        str = tvSchool.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append(str).append(",");
        }
        str = tvCompany.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append(str).append(",");
        }
        str = tvJob.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append(str).append(",");
        }
        str = tvIncome.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append(str).append(",");
        }
        str = tvHouse.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append(str).append(",");
        }
        str = tvCar.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append(str).append(",");
        }
        str = tvHome.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append("家乡").append(str).append(",");
        }
        str = tvLive.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append("现居地").append(str).append(",");
        }
        str = tvLove.getText().toString();
        if (!Utils.isEmpty(str)) {
            sb.append(str).append(",");
        }
        str = sb.toString();
        // Each appended item ends in a comma, so only one comma needs removing; if no row has
        // text, the result is "".
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }

        return str;
    }

    /**
     * Takes coded values from the fields set by the load and the dialogs, and free-text values
     * from the current, trimmed row text. On success it shows a toast and finishes the screen;
     * both failure paths only show a toast and leave the screen open.
     */
    private void update() {
        Map<String, Object> map = new HashMap<>();
        map.put("birthday", birthday);
        // Turns "170cm" back into "170", the form in which the load receives stature.
        String str = tvHeight.getText().toString().trim();
        if (!Utils.isEmpty(str)) {
            str = str.replace("cm", "");
        }
        map.put("stature", str);
        map.put("constellation", tvStar.getText().toString().trim());
        map.put("education", education);
        map.put("school", tvSchool.getText().toString().trim());
        map.put("company", tvCompany.getText().toString().trim());
        map.put("job", tvJob.getText().toString().trim());
        map.put("annual_min", annual_min);
        map.put("annual_max", annual_max);
        map.put("house", house);
        map.put("car", car);
        map.put("hometown", tvHome.getText().toString().trim());
        map.put("r_address", tvLive.getText().toString().trim());
        map.put("marriage", marriage);
        // The label is built from the displayed text at save time, so it matches what the user
        // sees, including derived text such as the age.
        String s = splitBase();
        map.put("baseLabel", s);
        AsynHttpRequest.httpPostMAP(this, "https://app.example/api/love/loveUserUpdate", map, Object.class,
                new JsonHttpRepSuccessListener<Object>() {
                    @Override
                    public void onRequestSuccess(Object obj, String describe) {
                        Utils.showToast(BaseInfoAllActivity.this, "修改成功");
                        finish();
                    }

                    @Override
                    public void onRequestFail(int code, Object data, String describe) {
                        Utils.showToast(BaseInfoAllActivity.this, describe);
                    }
                }, (isNoNet, httpStatusCode, rawData, httpHeaders) -> Utils.showToast(BaseInfoAllActivity.this, "网络开小差啦"));
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first for every click, before this switch handles the save menu and
        // the row ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_view_title_menu://保存按钮
                update();
                break;
            case R.id.layout_base_info_all_age:
                showSelectDateDialog();
                break;
            case R.id.layout_base_info_all_height:
                showEditDialog("身高", tvHeight);
                break;
            case R.id.layout_base_info_all_star:
                showStarDialog();
                break;
            case R.id.layout_base_info_all_education:
                showEducationDialog();
                break;
            case R.id.layout_base_info_all_school:
                showEditDialog("学校", tvSchool);
                break;
            case R.id.layout_base_info_all_company:
                showEditDialog("公司", tvCompany);
                break;
            case R.id.layout_base_info_all_job:
                showEditDialog("职业", tvJob);
                break;
            case R.id.layout_base_info_all_income:
                showSelectIncomeDialog();
                break;
            case R.id.layout_base_info_all_house:
                showHouseDialog();
                break;
            case R.id.layout_base_info_all_car:
                showCarDialog();
                break;
            case R.id.layout_base_info_all_home:
                // Hometown and residence share the area dialog and differ only in the view that
                // gets the result.
                showAreaDialog(tvHome);
                break;
            case R.id.layout_base_info_all_live:
                showAreaDialog(tvLive);
                break;
            case R.id.layout_base_info_all_love:
                showLoveDialog();
                break;
        }
    }
}
