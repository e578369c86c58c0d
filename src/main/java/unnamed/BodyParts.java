package unnamed;

/**
 * Part names by sprite index; slot 5 is the whole body image.
 */
public final class BodyParts
{
	/*
	 * indices:			0		1 		2 		3 	4
	 * distribution:	torso/	legs/	feet	head/face
	 */	
	public static final String[] partNames = { "Torso", "Legs", "Feet", "Head", "Face" };
}
