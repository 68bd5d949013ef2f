package app.codec;

import memory.TemplateSource;

public interface FontContext extends TemplateSource
{
}
