package glide.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

/**
 * Lets a module change Glide's configuration and register its own components.
 */
@Deprecated
public interface GlideModuleSpec {
  /**
   * Sets custom options on Glide's builder.
   */
  void applyOptions(Context context, GlideBuilder builder);

  /**
   * Registers custom components with Glide's registry.
   */
  void registerComponents(
          Context context, Glide glide, Registry registry);
}
