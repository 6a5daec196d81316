package app.glide.file;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.resource.file.FileResource;

/**
 * <p>Decodes a file into a resource that wraps the same file; every file is handled.</p>
 *
 */
public class FileModelLoader implements ResourceDecoder<File, File> {

    /**
     * Returns the model file itself as the resource; width, height and options are ignored.
     */
    @Override
    public Resource<File> decode(File model, int width, int height, Options options) {
        return new FileResource(model);
    }

    /**
     * Every file is accepted; no file is ever rejected.
     */
    @Override
    public boolean handles(File model, Options options) {
        return true;
    }
}
