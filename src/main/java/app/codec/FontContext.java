package app.codec;

public interface FontContext extends TemplateSource
{
}
