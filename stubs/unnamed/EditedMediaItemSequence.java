/* Stand-in for Media3's edited media item sequence: items played one after another. */
package unnamed;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class EditedMediaItemSequence {
    public final List<EditedMediaItem> editedMediaItems;

    /** Takes the items collected by a media-sequence builder (a VariantHolder of kind 7). */
    @SuppressWarnings("unchecked")
    public EditedMediaItemSequence(VariantHolder builder) {
        this.editedMediaItems = ((ImmutableList.Builder) builder.primary).build();
    }
}
