package com.fenreren.generator.font.format;

enum CharSize
{
    CHAR_SIZE_8(1),
    CHAR_SIZE_16(2),
    CHAR_SIZE_32(4);

    /**
     * Values 0, 1 and 3 fit the 2-bit field in the header flags.
     */
    final int sizeCode; // size in bytes minus one

    CharSize(int size)
    {
        this.sizeCode = size - 1;
    }
}
