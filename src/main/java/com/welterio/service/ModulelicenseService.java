/*
 * Maps Modulelicense operations under /modulelicense onto a new ModulelicenseDao built from each
 * request's UriInfo and HttpHeaders. The GET paths call one DAO method each, and the POST paths
 * store, post and read back XML from a body field. Only an AuthenticationException is turned into
 * a TemplateUtility failure message. Any other caught exception leaves the result null, so the
 * method returns null, which JAX-RS answers as 204 No Content.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.ModulelicenseDao;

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
 * Every endpoint builds a new ModulelicenseDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/modulelicense")
public class ModulelicenseService {

	/**
	 * The static logger is shared by all instances. It records only exceptions that are not
	 * AuthenticationException in the GET methods.
	 */
	static Log logger = LogFactory.getLog(ModulelicenseService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * On AuthenticationException the response is a failure Rows. On any other exception the
	 * message is logged at info level, rows stays null, and the method returns null.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getModulelicenseRows() {
    	Rows rows = null;
        try {
			rows = new ModulelicenseDao(uriInfo,header).getModulelicenseRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getModulelicenseRows()"+e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Authentication failures become failure Items through getFailedItemMessage. For other
	 * exceptions, items remains null.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getModulelicenseForm(){
		Items items = null;
		try {
			items = new ModulelicenseDao(uriInfo,header).getModulelicenseForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getModulelicenseRecord()"+e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * This calls the same getModulelicenseRows as /rows. The {id} segment is not bound here, so it
	 * can only reach the DAO inside uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getModulelicenseRecord() {
    	Rows rows = null;
        try {
			rows = new ModulelicenseDao(uriInfo,header).getModulelicenseRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getModulelicenseRecord()"+e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * A GET request routed to getModulelicenseRowUpdated, with the id available only through
	 * uriInfo.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getModulelicenseUpdate() {
    	Rows rows = null;
        try {
			rows = new ModulelicenseDao(uriInfo,header).getModulelicenseRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getModulelicenseUpdate()"+e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Filter criteria are not declared, so getModulelicenseByFilter must read them from uriInfo or
	 * header.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getModulelicenseRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ModulelicenseDao(uriInfo,header).getModulelicenseByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getModulelicenseRowsByFilter()"+e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getModulelicenseSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ModulelicenseDao(uriInfo,header).getModulelicenseSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getModulelicenseRows()"+e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion is reached by a GET on /{id}/delete. A non-authentication failure again leaves rows
	 * null.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getModulelicenseRowDeleted() {
    	Rows rows = null;
        try {
			rows = new ModulelicenseDao(uriInfo,header).getModulelicenseRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getModulelicenseRowDeleted()"+e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The injected parameters are used in place of the fields. An AuthenticationException yields a
	 * failure Rows. A DaoException is only printed, so null is returned. A missing body field
	 * makes body.trim() throw a NullPointerException that is not caught here.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postModulelicense(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		ModulelicenseDao dao = new ModulelicenseDao(info, headers);
			// The trimmed XML is stored before postModulelicenseContainer runs, and the modified
			// rows are read from that same DAO afterwards.
			dao.setPostXml(body.trim());
			dao.postModulelicenseContainer();
			rows = dao.getModulelicenseRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * The multipart/form-data variant of postModulelicense, where Jersey's FormDataParam extracts
	 * the body part.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataModulelicense(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		ModulelicenseDao dao = new ModulelicenseDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postModulelicenseContainer();
			rows = dao.getModulelicenseRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}
