/*
 * Serves group-license data under /grouplicense as XML. Each GET handler returns what one DAO call
 * yields, and the POST handlers store the trimmed body on one DAO, post it and read back the
 * modified rows. Only AuthenticationException is turned into a TemplateUtility failure object.
 * Every other caught exception, including DaoException on POST, is printed and leaves the result
 * null. A null return makes JAX-RS send an empty 204 response.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.GrouplicenseDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every endpoint builds a new GrouplicenseDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/grouplicense")
public class GrouplicenseService {

	/**
	 * A single static logger shared across instances; the generic-exception branches write to it.
	 */
	static Log logger = LogFactory.getLog(GrouplicenseService.class);
	/**
	 * Injected per request together with header, and these are all the GET handlers hand the DAO,
	 * so {id} and query values reach it only through them.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Returns all rows. An AuthenticationException becomes a failure Rows, but any other exception
	 * is only logged and printed, so rows stays null and the client gets a 204 with no body.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getGrouplicenseRows() {
    	Rows rows = null;
        try {
			rows = new GrouplicenseDao(uriInfo,header).getGrouplicenseRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getGrouplicenseRows()"+e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns form Items. Only an AuthenticationException produces an Items, via
	 * getFailedItemMessage; any other exception leaves items null.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getGrouplicenseForm(){
		Items items = null;
		try {
			items = new GrouplicenseDao(uriInfo,header).getGrouplicenseForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getGrouplicenseRecord()"+e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * GET /grouplicense/12/record calls the same getGrouplicenseRows as /rows. The 12 reaches the
	 * DAO only inside uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getGrouplicenseRecord() {
    	Rows rows = null;
        try {
			rows = new GrouplicenseDao(uriInfo,header).getGrouplicenseRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getGrouplicenseRecord()"+e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * A GET that calls getGrouplicenseRowUpdated, with the id from the path, e.g. 6 in
	 * /grouplicense/6/update, reaching the DAO through uriInfo. Non-authentication failures return
	 * null.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getGrouplicenseUpdate() {
    	Rows rows = null;
        try {
			rows = new GrouplicenseDao(uriInfo,header).getGrouplicenseRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getGrouplicenseUpdate()"+e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Filter criteria are not declared, so they reach getGrouplicenseByFilter only through
	 * uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getGrouplicenseRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new GrouplicenseDao(uriInfo,header).getGrouplicenseByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getGrouplicenseRowsByFilter()"+e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Summary rows for the path's {id}. As in the other GET handlers here, only authentication
	 * failures yield a failure Rows.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getGrouplicenseSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new GrouplicenseDao(uriInfo,header).getGrouplicenseSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getGrouplicenseRows()"+e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion via GET /grouplicense/2/delete. Any exception other than AuthenticationException
	 * leaves rows null.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getGrouplicenseRowDeleted() {
    	Rows rows = null;
        try {
			rows = new GrouplicenseDao(uriInfo,header).getGrouplicenseRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getGrouplicenseRowDeleted()"+e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Binds the form-encoded body field. The three calls share one DAO in this order because only
	 * that object received setPostXml.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postGrouplicense(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		GrouplicenseDao dao = new GrouplicenseDao(info, headers);
			// A missing body field makes body null, so trim() throws a NullPointerException that
			// neither clause catches.
			dao.setPostXml(body.trim());
			dao.postGrouplicenseContainer();
			rows = dao.getGrouplicenseRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Multipart version bound by Jersey's FormDataParam, with the same three-step sequence and the
	 * same null result on a DaoException.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataGrouplicense(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		GrouplicenseDao dao = new GrouplicenseDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postGrouplicenseContainer();
			rows = dao.getGrouplicenseRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}
