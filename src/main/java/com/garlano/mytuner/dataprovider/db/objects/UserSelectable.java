package com.garlano.mytuner.dataprovider.db.objects;

/** Content a user can pick, favourite and find again in recents: a radio or a podcast. */
public interface UserSelectable {
   long getObjectId();

   String getTitle();

   String getImageURL();
}
