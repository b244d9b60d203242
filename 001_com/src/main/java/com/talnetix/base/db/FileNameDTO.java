package com.talnetix.base.db;

/*
    Holds the id and the stored file name of a recording; built by JPQL
    "SELECT NEW com.talnetix.base.db.FileNameDTO(r.id, r.fileName) ..." queries.
    The file name is as stored, so it may be in DBCodec encoded form.
*/

public class FileNameDTO
{
    private Long id;
    private String fileName;


    public FileNameDTO( Long id, String fileName )
    {
        this.id = id;
        this.fileName = fileName;
    }


    public Long getId()
    {
        return id;
    }


    public String getFileName()
    {
        return fileName;
    }
}
