/*
 * Empty base type whose only effect is making subclasses Serializable.
 */
package com.obnelia.yuerdashi.model2;

import java.io.Serializable;

public class MdBase implements Serializable{

}
