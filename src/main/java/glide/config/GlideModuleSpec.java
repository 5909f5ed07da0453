package glide.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.i_2;

/**
 * Lets a module change Glide's configuration and register its own components.
 */
@Deprecated
public interface GlideModuleSpec {
  /**
   * Sets custom options on Glide's builder.
   */
  void applyOptions(Context context, com.bumptech.glide.c_2 builder);

  /**
   * Registers custom components with Glide's registry.
   */
  void registerComponents(
          Context context, Glide glide, i_2 registry);
}
