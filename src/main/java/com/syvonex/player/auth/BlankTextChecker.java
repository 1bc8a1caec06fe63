package com.syvonex.player.auth;

import com.syvonex.player.core.util.ValidationUtils;

public class BlankTextChecker implements TextChecker {
    @Override
    public boolean isNotBlank(CharSequence sequence) {
        return ValidationUtils.isNotBlankSequence(sequence);
    }
}
