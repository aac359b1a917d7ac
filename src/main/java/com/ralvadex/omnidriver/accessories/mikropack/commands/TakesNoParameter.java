package com.ralvadex.omnidriver.accessories.mikropack.commands;

public interface TakesNoParameter {
    // no methods
    // the empty interface is a marker interface that can be selected upon
    // for forms or other operations where no param is needed using an instanceOf()
    
}
