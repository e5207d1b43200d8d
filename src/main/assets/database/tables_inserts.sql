INSERT INTO areas (areaID, imageName, selectedImageName, name, isFavourite, placeID) VALUES (1, 'area_default_unselected', 'area_default_selected', 'Home', 0, -1);
