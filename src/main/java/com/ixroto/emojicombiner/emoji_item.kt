package com.ixroto.emojicombiner

/**
 * One entry of the emoji grid: the drawable that it shows.
 */
class emoji_item(var imagen: Int)
