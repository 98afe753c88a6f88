/*
 * Shows up to twelve images as pages in a swipeable ViewPager2. The image strings arrive as intent
 * extras Cimage1 through Cimage12. The non-empty ones are collected in key order and handed to
 * ViewPager2Adapter, so the pages follow the keys in that order.
 */
package my.com.quatato.www.vknowoffice;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Objects;

public class Preview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);

        // The extras bundle must exist, or requireNonNull throws NullPointerException. Every key
        // must also be present, because isEmpty is called on each value, with empty strings
        // marking unused slots.
        String c_image1 = Objects.requireNonNull(this.getIntent().getExtras()).getString("Cimage1");
        String c_image2 = this.getIntent().getExtras().getString("Cimage2");
        String c_image3 = this.getIntent().getExtras().getString("Cimage3");
        String c_image4 = this.getIntent().getExtras().getString("Cimage4");
        String c_image5 = this.getIntent().getExtras().getString("Cimage5");
        String c_image6 = this.getIntent().getExtras().getString("Cimage6");
        String c_image7 = this.getIntent().getExtras().getString("Cimage7");
        String c_image8 = this.getIntent().getExtras().getString("Cimage8");
        String c_image9 = this.getIntent().getExtras().getString("Cimage9");
        String c_image10 = this.getIntent().getExtras().getString("Cimage10");
        String c_image11 = this.getIntent().getExtras().getString("Cimage11");
        String c_image12 = this.getIntent().getExtras().getString("Cimage12");

        // Skipping empty values keeps the list dense: if only Cimage1 and Cimage4 are set, they
        // become pages 0 and 1.
        ArrayList<String> pImg = new ArrayList<>();

        if (!c_image1.isEmpty())
            pImg.add(c_image1);

        if (!c_image2.isEmpty())
            pImg.add(c_image2);

        if (!c_image3.isEmpty())
            pImg.add(c_image3);

        if (!c_image4.isEmpty())
            pImg.add(c_image4);

        if (!c_image5.isEmpty())
            pImg.add(c_image5);

        if (!c_image6.isEmpty())
            pImg.add(c_image6);

        if (!c_image7.isEmpty())
            pImg.add(c_image7);

        if (!c_image8.isEmpty())
            pImg.add(c_image8);

        if (!c_image9.isEmpty())
            pImg.add(c_image9);

        if (!c_image10.isEmpty())
            pImg.add(c_image10);

        if (!c_image11.isEmpty())
            pImg.add(c_image11);

        if (!c_image12.isEmpty())
            pImg.add(c_image12);

        ViewPager2 viewPager = findViewById(R.id.viewpager);
        // The adapter takes its page count and content from pImg.
        viewPager.setAdapter(new ViewPager2Adapter(this, pImg));

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

}
