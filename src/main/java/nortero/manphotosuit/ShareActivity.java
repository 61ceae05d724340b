/*
 * Share screen that reads its image from the static SharedImage slots filled by the previous
 * screen. The bitmap is shown once at creation. Each tap on the share control wraps the file's Uri
 * in a JPEG ACTION_SEND intent and offers it through a chooser.
 */
package nortero.manphotosuit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import nortero.manphotosuit.util.SharedImage;

/**
 * Shows the photo just saved or picked, and sends its file to another app.
 */
public class ShareActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.imgShare)).setImageBitmap(SharedImage.selectedBitmap);
        findViewById(R.id.lyShare).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                // The file is read at tap time, so the intent carries whatever
                // SharedImage.selectedFile holds then, not what it held at creation.
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(SharedImage.selectedFile));
                startActivity(Intent.createChooser(send, "Share photo"));
            }
        });
    }
}
