/*
 * Shows one section from a course's article list at a time and lets the user step to the
 * neighbouring sections. The full list and the starting position arrive as intent extras, and
 * initView binds the starting section. onClick moves index by one within 0..size-1, then rebinds
 * the title, the content and the previous/next buttons. The button labels name the neighbouring
 * sections, so each rebind reads the list at index-1 and/or index+1.
 */
package com.obdetor.ylplatform.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.response.CourseDetailsResponse;

import java.util.List;

/**
 * 文章详情
 */
public class ArticleDetailsActivity extends BaseActivity {

    private TextView tvTitle, tvContent;
    private Button btnNext, btnPrev;

    private List<CourseDetailsResponse.Section> list;
    /**
     * index is the position of the section on screen; size is cached from the list in initView and
     * is the upper bound for navigation.
     */
    private int index = 0, size = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_article_details);

        initView();


    }

    private void initView() {

        // Expects "article" to hold a serializable list of sections and "index" a position inside
        // it; a missing list or an out-of-range index fails at the get calls below.
        list = (List<CourseDetailsResponse.Section>) getIntent().getSerializableExtra("article");
        index = getIntent().getIntExtra("index", 0);
        size = list.size();

        tvTitle = findViewById(R.id.tv_article_details_title);
        tvTitle.setText(list.get(index).name);
        setTitles(list.get(index).name);
        tvContent = findViewById(R.id.tv_article_details_content);
        tvContent.setText(list.get(index).content);


        //下一篇
        btnNext = findViewById(R.id.btn_article_details_next);
        btnNext.setOnClickListener(this);
        //上一篇
        btnPrev = findViewById(R.id.btn_article_details_prev);
        btnPrev.setOnClickListener(this);

        // At the first section only next is shown, and it is hidden too when the list has one
        // section; at the last section only previous is shown; otherwise both are shown. For
        // example, with size 3 and index 1, next names list[2] and previous names list[0].
        if (index == 0) {
            btnPrev.setVisibility(View.GONE);
            if (size > 1) {
                btnNext.setVisibility(View.VISIBLE);
                btnNext.setText("下一篇：" + list.get(index + 1).name);
            } else {
                btnNext.setVisibility(View.GONE);
            }
        } else if (index == size - 1) {
            btnNext.setVisibility(View.GONE);
            btnPrev.setVisibility(View.VISIBLE);
            btnPrev.setText("上一篇：" + list.get(index - 1).name);
        } else {
            btnNext.setVisibility(View.VISIBLE);
            btnPrev.setVisibility(View.VISIBLE);
            btnNext.setText("下一篇：" + list.get(index + 1).name);
            btnPrev.setText("上一篇：" + list.get(index - 1).name);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The index only moves while it stays within 0..size-1, so a click at either end leaves it
        // unchanged and rebinds the same section.
        switch (v.getId()) {
            case R.id.btn_article_details_next:
                if (index < size - 1) {
                    ++index;
                }
                break;
            case R.id.btn_article_details_prev:
                if (index > 0) {
                    --index;
                }
                break;
        }

        tvTitle.setText(list.get(index).name);
        setTitles(list.get(index).name);
        tvContent.setText(list.get(index).content);


        // Reapplies the position-dependent button layout after each move, with labels taken from
        // the new neighbours.
        if (index == 0) {
            btnPrev.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText("下一篇：" + list.get(index + 1).name);
        } else if (index == size - 1) {
            btnNext.setVisibility(View.GONE);
            btnPrev.setVisibility(View.VISIBLE);
            btnPrev.setText("上一篇：" + list.get(index - 1).name);
        } else {
            btnNext.setVisibility(View.VISIBLE);
            btnPrev.setVisibility(View.VISIBLE);
            btnNext.setText("下一篇：" + list.get(index + 1).name);
            btnPrev.setText("上一篇：" + list.get(index - 1).name);
        }
    }
}
