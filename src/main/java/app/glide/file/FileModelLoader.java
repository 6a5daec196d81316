package app.glide.file;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import options.d_2;
import options.e_2;

/**
 * <p>Decodes a file into a resource that wraps the same file; every file is handled.</p>
 *
 */
public class FileModelLoader implements e_2<File, File> {

    /**
     * Returns the model file itself as the resource; width, height and options are ignored.
     */
    @Override
    public Resource<File> b(File model, int width, int height, d_2 options) {
        return new FileDataFetcher(model);
    }

    /**
     * Every file is accepted; no file is ever rejected.
     */
    @Override
    public boolean a(File model, d_2 options) {
        return true;
    }
}
